/*
 * Supplies an Android drag shadow built from a fixed size value, a density and a drawing block.
 * onProvideShadowMetrics turns the size into pixel dimensions through the density and puts the
 * touch point at the shadow's centre. onDrawShadow wraps the system canvas and points a fresh draw
 * scope at it with that density, that size and a left-to-right layout. It then runs the block and
 * puts the scope's earlier values back.
 */
package draganddrop;

import L0.t_2;

import a0.m_2;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import b0.H_2;
import b0.j0_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DragShadow extends View.DragShadowBuilder {

    private final L0.d_2 density;

    private final long size;
    private final Function1 drawBlock;

    public DragShadow(L0.d_2 density, long size, Function1 drawBlock, DefaultConstructorMarker marker) {
        this(density, size, drawBlock);
    }

    private DragShadow(L0.d_2 density, long size, Function1 drawBlock) {
        this.density = density;
        this.size = size;
        this.drawBlock = drawBlock;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // A new scope is made on each call, so no drawing state carries over from one shadow to
        // the next.
        d0.a_2 drawScope = new d0.a_2();
        L0.d_2 density = this.density;
        long size = this.size;
        // Layout direction is fixed to Ltr whatever the device setting.
        t_2 layoutDirection = t_2.Ltr;
        j0_2 composeCanvas = H_2.b(canvas);
        Function1 drawBlock = this.drawBlock;
        // remember the scope's previous parameters so they can be restored after drawing
        d0.a_2.a_3 previousParams = drawScope.A();
        L0.d_2 previousDensity = previousParams.a();
        t_2 previousLayoutDirection = previousParams.b();
        j0_2 previousCanvas = previousParams.c();
        long previousSize = previousParams.d();
        d0.a_2.a_3 drawParams = drawScope.A();
        drawParams.j(density);
        drawParams.k(layoutDirection);
        drawParams.i(composeCanvas);
        drawParams.l(size);
        composeCanvas.q();
        drawBlock.invoke(drawScope);
        composeCanvas.k();
        // Puts back the four values saved above once the block has returned.
        d0.a_2.a_3 restoredParams = drawScope.A();
        restoredParams.j(previousDensity);
        restoredParams.k(previousLayoutDirection);
        restoredParams.i(previousCanvas);
        restoredParams.l(previousSize);
    }

    @Override
    public void onProvideShadowMetrics(Point point, Point touchPoint) {
        L0.d_2 density = this.density;
        // Each dimension of size goes through the density's m1 and then z0 to give the shadow's
        // integer width and height.
        point.set(density.z0(density.m1(m_2.i(this.size))), density.z0(density.m1(m_2.g(this.size))));
        // The touch point is the centre, using integer halving: a 101 by 50 shadow gives (50, 25).
        touchPoint.set(point.x / 2, point.y / 2);
    }
}
