/*
 * Changes the drag threshold by writing SwipeRefreshLayout's private mTouchSlop field through
 * reflection. If the library has no field of that name, or access fails, the stack trace is
 * printed and the slop keeps its old value.
 */
package com.melvira.www.util.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

/**
 * SwipeRefreshLayout whose touch slop (the drag distance before a refresh pull starts) can be set.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchSlop(int touchSlop) {
        try {
            // Looked up on SwipeRefreshLayout itself, not on this subclass, because
            // getDeclaredField only sees fields declared by that exact class.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            field.setInt(this, touchSlop);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
