/*
 * Pairs a decoded bitmap with an id and a corner Position so that Sticker can draw it at a corner
 * of its frame and hit-test touches on it. Builder.build decodes the resource and writes the
 * bitmap's size and a new Rect into the chosen Position constant. Enum constants are single shared
 * objects, so every icon built with the same Position shares those fields, and the most recent
 * build sets them. Sticker calls process while drawing and then reads rect when testing touches.
 */
package shadow.activenetwork.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class ActionIcon {

    /**
     * The ordinal order must match the corner order in Sticker.srcPoints: ordinal times two gives
     * the x index of the mapped corner, so BottomRight (ordinal 2) reads points 4 and 5.
     */
    public enum Position {

        TopLeft, TopRight, BottomRight, BottomLeft;

        int width;
        int height;
        Rect rect;

        /**
         * rect is null until Builder.build has run for this constant. Integer halving drops odd
         * pixels: a width of 25 gives a rect 24 wide.
         */
        void process(float cx, float cy) {
            rect.left = (int)(cx - width/2);
            rect.right = (int)(cx + width/2);
            rect.top = (int)(cy - height/2);
            rect.bottom = (int)(cy + height/2);
        }
    }

    private final Bitmap    _bitmap;
    private final int       _id;
    private final Position  _position;


    private ActionIcon(int id, Bitmap bitmap, Position position) {
        _id = id;
        _bitmap = bitmap;
        _position = position;
    }

    public Position getPosition() {
        return _position;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public int getId() {
        return _id;
    }

    /**
     * The bitmap is recycled only once; getBitmap still returns it afterwards, and it can no
     * longer be drawn.
     */
    public void release() {
        if(!_bitmap.isRecycled()) {
            _bitmap.recycle();
        }
    }

    public static class Builder {

        private Context context;
        private int id;
        private int iconRes;
        private Position position;

        public static Builder with(Context context) {
            Builder builder = new Builder();
            builder.context= context;
            return builder;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setPosition(Position position) {
            this.position = position;
            return this;
        }

        /**
         * with(context) and setPosition must have been called first, or this throws.
         * decodeResource returns null when the resource cannot be decoded, and the next line would
         * then throw.
         */
        public ActionIcon build() {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
            position.width = bitmap.getWidth();
            position.height = bitmap.getHeight();
            position.rect = new Rect();
            return new ActionIcon(id, bitmap, position);
        }
    }

}
