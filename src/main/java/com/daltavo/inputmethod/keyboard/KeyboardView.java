package com.daltavo.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The keyboard's key area, as far as the skin manager uses it: it draws its keys with the
 * key background that the skin sets.
 */
public class KeyboardView extends View {

    private Drawable mKeyBackground;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBackground(Drawable keyBackground) {
        mKeyBackground = keyBackground;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyBackground != null) {
            mKeyBackground.setBounds(0, 0, getWidth(), getHeight());
            mKeyBackground.draw(canvas);
        }
    }
}
