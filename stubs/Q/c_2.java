package Q;

import androidx.compose.runtime.Composer;

/**
 * Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"), under the generated name that
 * the files use: ComposableLambdaKt.
 */
public final class c_2 {
    private c_2() {
    }

    /** composableLambdaInstance. */
    public static b_2 b(int key, boolean tracked, Object block) {
        return new b_2(key, block);
    }

    /** rememberComposableLambda: one lambda per place, given the latest block. */
    public static b_2 d(int key, boolean tracked, Object block, Composer composer, int changed) {
        Object remembered = composer.rememberedValue();
        if (remembered instanceof b_2) {
            ((b_2) remembered).update(block);
            return (b_2) remembered;
        }
        b_2 lambda = new b_2(key, block);
        composer.updateRememberedValue(lambda);
        return lambda;
    }
}
