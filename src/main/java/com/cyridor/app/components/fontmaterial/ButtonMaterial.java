package com.cyridor.app.components.fontmaterial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose text is a glyph of the app's material icon font. This build carries no icon font, so the glyph shows
 * in the default typeface.
 */
public class ButtonMaterial extends Button {
    public ButtonMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
