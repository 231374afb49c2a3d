package b0;

import android.graphics.Canvas;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * AndroidCanvas_androidKt: a Canvas that draws onto an Android Canvas.
 */
public final class H_2 {
    private H_2() {
    }

    public static j0_2 b(Canvas canvas) {
        return new AndroidCanvas(canvas);
    }

    public static final class AndroidCanvas implements j0_2 {
        private final Canvas nativeCanvas;

        AndroidCanvas(Canvas nativeCanvas) {
            this.nativeCanvas = nativeCanvas;
        }

        public Canvas getNativeCanvas() {
            return nativeCanvas;
        }

        @Override
        public void q() {
            nativeCanvas.save();
        }

        @Override
        public void k() {
            nativeCanvas.restore();
        }
    }
}
