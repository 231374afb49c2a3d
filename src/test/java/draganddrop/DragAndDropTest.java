package draganddrop;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.DragEvent;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragAndDropTest {
    private final List<String> log = new ArrayList<>();
    /**
     * All nodes attach to this owner and so share its drag-and-drop manager.
     */
    private final t0.Owner owner = new t0.Owner();

    private DragAndDropTarget target(String name, boolean accepts) {
        return new DragAndDropTarget() {
            public void onCancel(DragAndDropEvent e) { log.add(name + " cancel"); }
            public boolean onDrop(DragAndDropEvent e) { log.add(name + " drop"); return accepts; }
            public void onEnded(DragAndDropEvent e) { log.add(name + " ended"); }
            public void onExit(DragAndDropEvent e) { log.add(name + " exit"); }
            public void onMoved(DragAndDropEvent e) { log.add(name + " moved"); }
            public void onStart(DragAndDropEvent e) { log.add(name + " start"); }
        };
    }

    private DragAndDropTargetNode node(DragAndDropTarget target, int left, int top, int size) {
        DragAndDropTargetNode node = new DragAndDropTargetNode(event -> target);
        node.attach(owner, new t0.LayoutNode(new r0.s_2(left, top, size, size)));
        return node;
    }

    /**
     * A location event at x, y; every other field is zero, null or false.
     */
    private static DragAndDropEvent at(float x, float y) {
        return new DragAndDropEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, x, y, 0f, 0f, 0, null, null, null, null, null, false));
    }

    @Test
    public void sessionReachesTheTargetUnderThePointer() {
        DragAndDropTargetNode root = node(target("root", false), 0, 0, 200);
        DragAndDropTargetNode inner = node(target("inner", true), 10, 10, 100);
        DragAndDropTargetNode innermost = node(null, 20, 20, 10);
        root.addChild(inner);
        inner.addChild(innermost);

        assertTrue(root.traverseForTargets(at(0, 0)));
        assertTrue(owner.getDragAndDropManager().a(inner));
        assertFalse(owner.getDragAndDropManager().a(innermost));

        root.onMoved(at(5, 5));
        // Entering inner: inner starts and moves before root is told it was left.
        root.onMoved(at(10, 10));
        // 110 is inner's far edge (10 + 100) and still counts as inside it.
        root.onMoved(at(110, 110));
        assertTrue(root.onDrop(at(110, 110)));
        // One step past that edge, root starts again and inner exits last.
        root.onMoved(at(111, 50));
        assertFalse(root.onDrop(at(111, 50)));
        assertEquals(List.of("root moved", "inner start", "inner moved", "root exit", "inner moved", "inner drop",
                "root start", "root moved", "inner exit", "root drop"), log);

        log.clear();
        root.onMoved(at(50, 50));
        // End reaches every target of the session, parent before child, under the pointer or not.
        root.onEnded(at(50, 50));
        assertEquals(List.of("inner start", "inner moved", "root exit", "root ended", "inner ended"), log);

        log.clear();
        assertTrue(root.traverseForTargets(at(0, 0)));
        root.onCancel(at(0, 0));
        assertEquals(List.of("root cancel", "inner cancel"), log);
        // cancelling cleared the targets: a new session may start, and with no target drops nothing
        assertFalse(new DragAndDropTargetNode(event -> null).onDrop(at(0, 0)));
        assertTrue(root.traverseForTargets(at(0, 0)));
        // A session that was never ended or cancelled blocks a new one.
        assertThrows(IllegalStateException.class, () -> root.traverseForTargets(at(0, 0)));
    }

    @Test
    public void nestedTargetExitsWithItsParentAndEveryTargetEndsForTheNextSession() {
        DragAndDropTargetNode root = node(target("R", false), 0, 0, 300);
        DragAndDropTargetNode a = node(target("A", false), 0, 0, 100);
        DragAndDropTargetNode a1 = node(target("A1", false), 10, 10, 20);
        DragAndDropTargetNode b = node(target("B", true), 200, 200, 50);
        root.addChild(a);
        a.addChild(a1);
        root.addChild(b);
        assertTrue(root.traverseForTargets(at(0, 0)));
        root.onMoved(at(15, 15));
        log.clear();
        // Leaving A1 for B: B starts and moves, then A exits before its child A1.
        root.onMoved(at(210, 210));
        assertEquals(List.of("B start", "B moved", "A exit", "A1 exit"), log);
        log.clear();
        // 50, 50 is inside A but outside A1 (10 to 30), so only A starts.
        root.onMoved(at(50, 50));
        assertEquals(List.of("A start", "A moved", "B exit"), log);

        root.onMoved(at(210, 210));
        assertTrue(root.onDrop(at(210, 210)));
        log.clear();
        root.onEnded(at(210, 210));
        // The order is depth first, with children in the order they were added.
        assertEquals(List.of("R ended", "A ended", "A1 ended", "B ended"), log);
        // Ending frees the manager for the next session.
        assertTrue(root.traverseForTargets(at(0, 0)));
    }

    @Test
    public void shadowRunsItsBlockOnTheCanvasAtItsSizeAndDensity() {
        // Width 201 goes in the high 32 bits and height 100 in the low, each as raw float bits.
        long size = ((long) Float.floatToRawIntBits(201f) << 32) | Float.floatToRawIntBits(100f);
        L0.d_2 density = () -> 2f;
        List<Long> sizes = new ArrayList<>();
        DragShadow shadow = new DragShadow(density, size, scope -> {
            d0.a_2.a_3 params = ((d0.a_2) scope).A();
            sizes.add(params.d());
            assertSame(density, params.a());
            ((b0.H_2.AndroidCanvas) params.c()).getNativeCanvas().drawColor(Color.RED);
            return Unit.INSTANCE;
        }, null);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadow.onDrawShadow(new Canvas(bitmap));
        // The block ran once and saw the packed size.
        assertEquals(List.of(size), sizes);
        assertEquals(Color.RED, bitmap.getPixel(2, 2));

        Point point = new Point();
        Point touch = new Point();
        shadow.onProvideShadowMetrics(point, touch);
        assertEquals(new Point(201, 100), point);
        // The touch point is half the size: 201 / 2 = 100.5 becomes 100.
        assertEquals(new Point(100, 50), touch);
    }
}
