/*
 * A KeyboardView subtype that adds nothing, so it draws with the key background the skin sets.
 */
package com.daltavo.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;

public class MainKeyboardView extends KeyboardView {

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
