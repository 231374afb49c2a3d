/*
 * Exposes one process-wide flag, reached as Flags.Default, that starts true and has no setter in
 * this code.
 */
package config;

public interface Flags {

    Companion Default = Companion.Companion;

    final class Companion {
        static final Companion Companion = new Companion();
        private static boolean enabled = true;

        private Companion() {
        }

        public final boolean isEnabled() {
            return enabled;
        }
    }
}
