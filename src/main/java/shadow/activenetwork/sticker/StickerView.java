/*
 * Shows one sticker's thumbnail fitted to the view. setSticker stores the sticker and invalidates
 * the view, so onDraw repaints with drawThumbnail. With no sticker set, only the default view
 * drawing runs.
 */
package shadow.activenetwork.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class StickerView extends View {


    private Sticker _sticker;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(_sticker!=null) {
            _sticker.drawThumbnail(canvas);
        }
        super.onDraw(canvas);
    }

    public void setSticker(Sticker sticker) {
        _sticker = sticker;
        invalidate();
    }
}
