/*
 * Builds one IconValueTitleSticker before each test from a run-data layer with a title, a value,
 * size-30 fonts and a 16 x 16 icon, and centres it on the canvas. The tests then call the
 * sticker's move and hit-test methods and its layer's scale and rotation methods, and check the
 * clamped or wrapped results.
 */
package shadow.activenetwork.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.robolectric.RuntimeEnvironment;

import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.IconValueTitleSticker;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.RunDataLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.font.FontProvider;

/** The editor's rules for one sticker on a 400 x 400 canvas: move, scale, rotate, hit test. */
@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {

    private static final int CANVAS = 400;
    private Sticker mSticker;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        RunDataLayer layer = new RunDataLayer();
        layer.setTitle("Duration");
        layer.setValue("3:12:45");
        Font font = new Font();
        font.setSize(30);
        layer.setTitleFont(font);
        layer.setValueFont(font);
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        mSticker = new IconValueTitleSticker(layer, new FontProvider(context.getResources()), icon,
                CANVAS, CANVAS, 160, 160);
        // Centring before each test gives every test the (200, 200) starting point.
        mSticker.moveToCanvasCenter();
    }

    @Test
    public void moveKeepsTheCentreInsideTheCanvasPerAxis() {
        assertEquals(new PointF(200, 200), mSticker.absoluteCenter());

        // x stays inside and moves, y would leave the canvas and stays.
        assertTrue(mSticker.actionMoving(new PointF(50, 500)));
        assertEquals(250f, mSticker.absoluteCenterX(), 0.01f);
        assertEquals(200f, mSticker.absoluteCenterY(), 0.01f);

        // x would reach -50 and y would reach 500. Both are outside the canvas, so nothing moves
        // and false is returned.
        assertFalse(mSticker.actionMoving(new PointF(-300, 300)));
        assertEquals(new PointF(250, 200), mSticker.absoluteCenter());
    }

    @Test
    public void scaleStaysWithinTheStickerLimitsAndRotationWraps() {
        Layer layer = mSticker.getLayer();
        assertEquals(0.5f, layer.initialScale(), 0.001f);

        // The scale is clamped to 2.0 above and to 0.2 below.
        layer.postScale(10f);
        assertEquals(2.0f, layer.getScale(), 0.001f);
        layer.postScale(-10f);
        assertEquals(0.2f, layer.getScale(), 0.001f);

        layer.postRotate(200f);
        layer.postRotate(200f);
        // Two turns of 200 degrees make 400, which wraps to 40.
        assertEquals(40f, layer.getRotationInDegrees(), 0.001f);
    }

    @Test
    public void hitTestFollowsTheScaledSticker() {
        mSticker.getLayer().setScale(1f);
        // Content 400 px at base scale 0.5 covers 100..300 around the centre.
        assertTrue(mSticker.pointInLayerRect(new PointF(290, 290)));
        assertFalse(mSticker.pointInLayerRect(new PointF(320, 200)));

        mSticker.getLayer().postScale(0.5f);
        // postScale(0.5) from 1 gives 1.5, so the sticker grows: 400 x 0.5 x 1.5 = 300 px covers
        // 50..350, and x 320 is now inside.
        assertTrue(mSticker.pointInLayerRect(new PointF(320, 200)));
    }
}
