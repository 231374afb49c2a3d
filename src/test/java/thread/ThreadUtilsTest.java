package thread;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.Test;

public class ThreadUtilsTest {

    @Test
    public void appliesWhatIsGivenAndStartsLast() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        ClassLoader loader = new ClassLoader() {};
        // The arguments are start, daemon, class loader, name and priority, then the block.
        Thread thread = ThreadUtils.createThread(true, true, loader, "worker", 3, () -> {
            ran.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(thread.isDaemon());
        assertEquals("worker", thread.getName());
        assertEquals(3, thread.getPriority());
        assertSame(loader, thread.getContextClassLoader());
    }

    @Test
    public void leavesDefaultsWhenNotGiven() {
        // A null name and priority 0 leave the thread's inherited defaults.
        Thread thread = ThreadUtils.createThread(false, false, null, null, 0, () -> Unit.INSTANCE);
        assertEquals(Thread.State.NEW, thread.getState());
        assertFalse(thread.isDaemon());
        assertEquals(Thread.currentThread().getPriority(), thread.getPriority());
        assertTrue(thread.getName().startsWith("Thread-"));
    }

    @Test
    public void defaultMaskReplacesOnlyMarkedArguments() throws Exception {
        // Mask 31 sets bits 0 to 4, so the first five arguments take their defaults: the thread
        // starts, is not a daemon, takes the current loader and not the name passed.
        Thread all = ThreadUtils.createThread$default(false, true, new ClassLoader() {}, "x", 2, () -> Unit.INSTANCE, 31, null);
        all.join(5000);
        assertNotEquals(Thread.State.NEW, all.getState());
        assertFalse(all.isDaemon());
        assertNotEquals("x", all.getName());
        assertSame(Thread.currentThread().getContextClassLoader(), all.getContextClassLoader());

        // Mask 0 keeps every argument as passed.
        Thread some = ThreadUtils.createThread$default(false, true, null, "kept", 2, () -> Unit.INSTANCE, 0, null);
        assertEquals(Thread.State.NEW, some.getState());
        assertTrue(some.isDaemon());
        assertEquals("kept", some.getName());
        assertEquals(2, some.getPriority());
    }
}
