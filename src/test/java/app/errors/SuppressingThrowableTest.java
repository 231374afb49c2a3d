package app.errors;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuppressingThrowableTest {

    @Test
    public void addsSuppressedOnAndroid() {
        Throwable cause = new IllegalStateException("cause");
        Throwable other = new RuntimeException("other");
        // The anonymous subclass gives access to addSuppressed. The test expects other to end up
        // in cause's suppressed list, run with Android classes through Robolectric.
        new SuppressingThrowable() {}.addSuppressed(cause, other);
        assertArrayEquals(new Throwable[] { other }, cause.getSuppressed());
    }
}
