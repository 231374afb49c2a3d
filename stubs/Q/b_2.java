package Q;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"), under a generated name:
 * ComposableLambda, a content lambda in its compiled form, run in a group of its own key.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class b_2 implements Function2, Function3, Function4 {
    private final int key;
    private Object block;

    b_2(int key, Object block) {
        this.key = key;
        this.block = block;
    }

    void update(Object block) {
        this.block = block;
    }

    /** Runs the block with a receiver scope when it takes one. */
    public void run(Object scope, Composer composer) {
        if (block instanceof Function3) {
            invoke(scope, composer, 0);
        } else {
            invoke(composer, 0);
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        ((Composer) composer).startReplaceableGroup(key);
        ((Function2) block).invoke(composer, changed);
        ((Composer) composer).endReplaceableGroup();
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        ((Composer) composer).startReplaceableGroup(key);
        ((Function3) block).invoke(scope, composer, changed);
        ((Composer) composer).endReplaceableGroup();
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        ((Composer) composer).startReplaceableGroup(key);
        ((Function4) block).invoke(scope, index, composer, changed);
        ((Composer) composer).endReplaceableGroup();
        return kotlin.Unit.INSTANCE;
    }
}
