package com.daltavo.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The emoji palette, as far as the skin manager uses it: its background is set by the caller.
 */
public class EmojiPalettesView extends View {

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the palette in the skin now set. */
    public void bindEmojiTheme() {
        invalidate();
    }
}
