/*
 * Records one throwable as suppressed inside another in one of two ways. If the Android SDK level
 * read by reflection is 19 or higher, or cannot be read at all, it calls Throwable.addSuppressed
 * directly. Otherwise it uses the inherited PlatformImplementations behavior. The level is read
 * once, when the nested holder class initializes.
 */
package app.errors;

import kotlin.internal.PlatformImplementations;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;

public abstract class SuppressingThrowable extends PlatformImplementations {

    /**
     * An unknown level (null) counts as new enough, so on a JVM without android.os.Build the
     * direct call is used. For example, sdkInt 18 with sdk 19 gives false, which leads to the
     * super call.
     */
    private boolean isSdkAtLeast(int sdk) {
        Integer sdkInt = AndroidVersion.sdkInt;
        return sdkInt == null || sdkInt >= sdk;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private static final class AndroidVersion {
        public static final AndroidVersion INSTANCE = new AndroidVersion();
        /**
         * Set once during class initialization; every later isSdkAtLeast call reads this cached
         * value.
         */
        public static final Integer sdkInt = getValue();

        private AndroidVersion() {
        }

        // Reads Build.VERSION.SDK_INT by reflection; null when it is missing or not positive.
        private static final Integer getValue() {
            Integer value;
            Integer result;
            try {
                Field field = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
                Object obj = field.get(null);
                if (obj instanceof Integer) {
                    value = (Integer) obj;
                } else {
                    value = null;
                }
            } catch (Throwable ignored) {
                // Any failure, such as a missing class or field, becomes an unknown level instead
                // of an exception.
                value = null;
            }
            if (value != null && value.intValue() > 0) {
                result = value;
            } else {
                result = null;
            }
            return result;
        }
    }
}
