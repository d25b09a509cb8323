/*
 * Keeps a text string and its Font on top of the Layer base state, and reset returns both to an
 * empty string and a new Font after the base reset.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.sticker.Layer;

/**
 * Holds the text and its font for TextSticker.
 */
public class TextLayer extends Layer {

    private String text;
    private Font textFont;

    @Override
    protected void reset() {
        super.reset();
        // An empty string, not null, so getText right after a reset returns "".
        text = "";
        textFont = new Font();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }
}
