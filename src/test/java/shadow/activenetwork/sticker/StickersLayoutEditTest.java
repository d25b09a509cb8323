/*
 * Drives StickersLayout with raw MotionEvents, the way a finger would, against one
 * IconValueTitleSticker on a 400 by 400 canvas. setUp gives the sticker the remove and rotate
 * action icons from AppActionIconsConfig, adds it, and draws once. That draw sets the icon
 * rectangles the rotate and remove tests touch. The tests check that a drag moves the sticker's
 * centre, that the rotate handle turns its layer, that the remove icon deletes it, and that
 * overlapping stickers yield the one added last.
 */
package shadow.activenetwork.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.AppActionIconsConfig;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.IconValueTitleSticker;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.RunDataLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.font.FontProvider;

/** The editor by touch: a sticker is added, dragged, turned by its handle and removed by its icon. */
@RunWith(RobolectricTestRunner.class)
public class StickersLayoutEditTest {

    /**
     * Side of the square canvas the sticker is laid out on and of the bitmap drawn into; the
     * sticker starts at its centre, (200, 200).
     */
    private static final int CANVAS = 400;
    private StickersLayout mLayout;
    private Sticker mSticker;

    /**
     * Title and value share one font of size 30. The 16 by 16 bitmap is the sticker's icon, and
     * the two canvas sizes tell it the area it lives in.
     */
    private static Sticker sticker(String title, String value) {
        RunDataLayer layer = new RunDataLayer();
        layer.setTitle(title);
        layer.setValue(value);
        Font font = new Font();
        font.setSize(30);
        layer.setTitleFont(font);
        layer.setValueFont(font);
        return new IconValueTitleSticker(layer, new FontProvider(RuntimeEnvironment.getApplication().getResources()),
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), CANVAS, CANVAS, 160, 160);
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mLayout = new StickersLayout(context);
        AppActionIconsConfig icons = new AppActionIconsConfig(context);
        mLayout.setActionConfigs(icons);
        mSticker = sticker("Duration", "3:12:45");
        // As the editor host does: the sticker carries the remove and rotate icons.
        mSticker.addActionIcon(icons.getActionIcon(AppActionIconsConfig.ID_ACTION_REMOVE));
        mSticker.addActionIcon(icons.getActionIcon(AppActionIconsConfig.ID_ACTION_ROTATE));
        mLayout.addStickerAndPosition(mSticker);
        // Drawing places the action icons at the sticker's corners.
        mLayout.draw(new Canvas(Bitmap.createBitmap(CANVAS, CANVAS, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Down time and event time are the same instant and meta state is 0. The event is recycled
     * after dispatch, and the return value says whether the layout consumed it.
     */
    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = mLayout.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** A finger down at the canvas centre (200, 200), moved to (260, 220) and lifted. */
    private void dragFromTheCentre() {
        // The move comes in two steps, so the layout sees an intermediate position before the
        // final one.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 230, 200);
        touch(MotionEvent.ACTION_MOVE, 260, 220);
        touch(MotionEvent.ACTION_UP, 260, 220);
    }

    @Test
    public void dragMovesTheSelectedSticker() {
        // After addStickerAndPosition the sticker is centred on the canvas, which is where the
        // drag starts.
        assertEquals(new PointF(200, 200), mSticker.absoluteCenter());
        dragFromTheCentre();
        // The centre follows the finger by the full offset (60, 20), within half a pixel.
        assertEquals(260f, mSticker.absoluteCenterX(), 0.5f);
        assertEquals(220f, mSticker.absoluteCenterY(), 0.5f);
    }

    @Test
    public void rotateHandleTurnsTheStickerAboutItsOrigin() {
        // Matrix values 2 and 5 are the translation, that is, the sticker's origin on the canvas.
        float[] m = new float[9];
        mSticker._matrix.getValues(m);
        Rect handle = ActionIcon.Position.BottomRight.rect;
        float dx = handle.exactCenterX() - m[2];
        float dy = handle.exactCenterY() - m[5];
        // Angle and distance of the handle from the origin before the turn; a handle straight to
        // the right of the origin would give 0 degrees.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float distance = (float) Math.hypot(dx, dy);
        // Swing the handle to the same distance straight below the origin: the angle turns to 90.
        touch(MotionEvent.ACTION_DOWN, handle.exactCenterX(), handle.exactCenterY());
        touch(MotionEvent.ACTION_MOVE, m[2], m[5] + distance);
        touch(MotionEvent.ACTION_UP, m[2], m[5] + distance);
        // The handle ends straight below the origin, at 90 degrees, so the layer turns by 90 minus
        // the starting angle; a handle starting at 45 degrees gives 45.
        assertEquals(90f - angle, mSticker.getLayer().getRotationInDegrees(), 0.5f);
    }

    @Test
    public void removeIconDeletesTheSticker() {
        // This first tap selects the sticker, and the true result shows the layout consumed it.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
        touch(MotionEvent.ACTION_UP, 200, 200);

        // The draw in setUp placed the remove icon at the top-right corner.
        Rect remove = ActionIcon.Position.TopRight.rect;
        touch(MotionEvent.ACTION_DOWN, remove.exactCenterX(), remove.exactCenterY());
        touch(MotionEvent.ACTION_UP, remove.exactCenterX(), remove.exactCenterY());

        // Nothing is left under the finger to select.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 200, 200));
    }

    @Test
    public void touchOnOverlappingStickersPicksTheTopOne() {
        Sticker top = sticker("Distance", "42.2");
        mLayout.addStickerAndPosition(top);
        // Unselecting first means the pick comes from where the finger lands, not from an earlier
        // selection.
        mLayout.unselectSticker();

        // Both lie at the centre; the one added last is drawn on top and is the one dragged.
        dragFromTheCentre();
        assertEquals(260f, top.absoluteCenterX(), 0.5f);
        // The lower sticker keeps its x of 200 because only the top one moved.
        assertEquals(200f, mSticker.absoluteCenterX(), 0.5f);
    }
}
