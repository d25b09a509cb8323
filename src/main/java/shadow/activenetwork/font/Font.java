package shadow.activenetwork.font;

import android.graphics.Color;

/**
 * Colour, size in pixels and typeface name (a FontProvider name) of a sticker text.
 */
public class Font {

    /**
     * Defaults to opaque black; the size starts at 0 and the typeface at null until set.
     */
    private int mColor = Color.BLACK;
    private float mSize;
    private String mTypeface;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public String getTypeface() {
        return mTypeface;
    }

    public void setTypeface(String typeface) {
        mTypeface = typeface;
    }
}
