package com.cyridor.app.components.fontmaterial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text whose characters are glyphs of the app's material icon font. This build carries no icon font, so the glyphs
 * show in the default typeface.
 */
public class TextMaterial extends TextView {
    public TextMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
