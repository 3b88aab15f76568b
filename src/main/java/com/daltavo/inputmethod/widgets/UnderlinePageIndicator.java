/*
 * Tracks the pager's position as a float and draws one bar whose width is the view's width divided
 * by the page count. setViewPager must be called before anything is drawn. It registers this view
 * as the pager's page listener, and the scroll and select callbacks then update mPosition and
 * redraw.
 */
package com.daltavo.inputmethod.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a bar under the current page of a {@link ViewPager} and follows it as it scrolls.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint();
    private ViewPager mViewPager;
    /**
     * Page index plus the scroll fraction, for example 1.25 when a quarter of the way from page 1
     * to page 2.
     */
    private float mPosition;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#33B5E5"));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // setOnPageChangeListener replaces any single listener the pager already had.
        viewPager.setOnPageChangeListener(this);
        mPosition = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing without a pager, an adapter or any pages; the count check also keeps the
        // division below from dividing by zero.
        if (mViewPager == null || mViewPager.getAdapter() == null
                || mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        // For example, a 300 px view over 3 pages with mPosition 1.5 gives a 100 px bar from 150
        // to 250.
        float pageWidth = (float) getWidth() / mViewPager.getAdapter().getCount();
        float left = mPosition * pageWidth;
        canvas.drawRect(left, 0, left + pageWidth, getHeight(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
