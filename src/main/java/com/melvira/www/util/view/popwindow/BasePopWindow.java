package com.melvira.www.util.view.popwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-screen popup whose content slides in from the bottom and fades in. Subclasses set the
 * content view, build the animations with initBottomAnim / initAlpAnim on the part that moves, and
 * start them in showPop / dismissPop; the window closes when outAnimation ends.
 */
public class BasePopWindow extends PopupWindow {
    private static final long DURATION = 300;

    protected ObjectAnimator inAnimation;
    protected ObjectAnimator outAnimation;
    protected ObjectAnimator alpInAnim;
    protected ObjectAnimator alpOutAnim;

    /**
     * The part of the content view that the subclass animates.
     */
    protected View content;

    public BasePopWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPop(View view) {
        inAnimation.start();
        alpInAnim.start();
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismissPop() {
        outAnimation.start();
        alpOutAnim.start();
    }

    /**
     * Slide in from below the screen and back out; the window is dismissed when the slide-out ends.
     */
    protected void initBottomAnim(View view) {
        float distance = view.getResources().getDisplayMetrics().heightPixels;
        inAnimation = ObjectAnimator.ofFloat(view, "translationY", distance, 0);
        inAnimation.setDuration(DURATION);
        outAnimation = ObjectAnimator.ofFloat(view, "translationY", 0, distance);
        outAnimation.setDuration(DURATION);
        outAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
    }

    /**
     * Fade in and out.
     */
    protected void initAlpAnim(View view) {
        alpInAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alpInAnim.setDuration(DURATION);
        alpOutAnim = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alpOutAnim.setDuration(DURATION);
    }
}
