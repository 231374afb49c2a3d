package d0;

/**
 * Stand-in for Jetpack Compose UI (see README, "Stand-ins"), under the generated name that the files use:
 * CanvasDrawScope, whose draw parameters say where and at what size and density it draws.
 */
public final class a_2 {
    private final a_3 drawParams = new a_3();

    /** drawParams. */
    public a_3 A() {
        return drawParams;
    }

    /** DrawParams. */
    public static final class a_3 {
        private L0.d_2 density = () -> 1f;
        private L0.t_2 layoutDirection = L0.t_2.Ltr;
        /**
         * Null until set, where Compose's DrawParams starts with an empty canvas.
         */
        private b0.j0_2 canvas;
        private long size;

        public L0.d_2 a() {
            return density;
        }

        public L0.t_2 b() {
            return layoutDirection;
        }

        public b0.j0_2 c() {
            return canvas;
        }

        public long d() {
            return size;
        }

        public void j(L0.d_2 density) {
            this.density = density;
        }

        public void k(L0.t_2 layoutDirection) {
            this.layoutDirection = layoutDirection;
        }

        public void i(b0.j0_2 canvas) {
            this.canvas = canvas;
        }

        public void l(long size) {
            this.size = size;
        }
    }
}
