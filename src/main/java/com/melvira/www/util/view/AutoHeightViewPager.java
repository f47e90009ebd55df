/*
 * Sizes the pager's height from the view registered for the current item. onMeasure measures that
 * view with no height limit, then measures the pager at exactly the resulting height. Items with
 * no registered view fall back to the normal ViewPager measure.
 */
package com.melvira.www.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager as tall as the page registered for its current item.
 */
public class AutoHeightViewPager extends ViewPager {
    /**
     * Keyed by item position; registering a second view for the same position replaces the first.
     */
    private final Map<Integer, View> views = new HashMap<>();

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewForPosition(View view, int position) {
        views.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = views.get(getCurrentItem());
        if (view != null) {
            // An unspecified height lets the page report its full content height instead of the
            // pager's current one.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
