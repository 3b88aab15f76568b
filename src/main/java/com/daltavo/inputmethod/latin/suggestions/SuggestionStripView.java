package com.daltavo.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The suggestion strip, as far as the skin manager uses it: it holds the voice and theme icons.
 */
public class SuggestionStripView extends LinearLayout {

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
