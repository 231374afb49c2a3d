/*
 * Builds a thread that runs a given block and applies only the options the caller supplies. A
 * defaults variant fills in omitted arguments from a bit mask.
 */
package thread;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class ThreadUtils {
    public static final Thread createThread(boolean start, boolean isDaemon, ClassLoader contextClassLoader, String name, int priority, final Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        Thread thread = new Thread() {
            @Override
            public void run() {
                block.invoke();
            }
        };
        if (isDaemon) {
            thread.setDaemon(true);
        }
        // Only a positive priority is applied, so the default -1 keeps the thread's inherited
        // priority. Thread.setPriority rejects values above the maximum with
        // IllegalArgumentException.
        if (priority > 0) {
            thread.setPriority(priority);
        }
        if (name != null) {
            thread.setName(name);
        }
        if (contextClassLoader != null) {
            thread.setContextClassLoader(contextClassLoader);
        }
        if (start) {
            thread.start();
        }
        return thread;
    }

    public static Thread createThread$default(boolean start, boolean isDaemon, ClassLoader contextClassLoader, String name, int priority, Function0 block, int mask, Object unused) {
        // Each mask bit replaces one argument: 1 sets start true, 2 sets isDaemon false, 4 nulls
        // the loader, 8 nulls the name, and 16 sets priority to -1. Example: mask 17 starts the
        // thread and keeps its default priority.
        return createThread((mask & 1) != 0 ? true : start, (mask & 2) == 0 ? isDaemon : false, (mask & 4) != 0 ? null : contextClassLoader, (mask & 8) != 0 ? null : name, (mask & 16) == 0 ? priority : -1, block);
    }
}
