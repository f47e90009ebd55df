/*
 * Draws five stars as filled paths and turns touches into a selected count. onMeasure asks for a
 * default-sized row, and starSize fits the stars to the size actually given. Both onDraw and
 * onTouchEvent use that size, so touch positions line up with the drawn stars. selectedNumber is
 * the only rating state. setSelectedNumber sets it without a callback; a touch sets it and reports
 * the change to the listener.
 */
package com.melvira.www.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars; touching one selects it and every star before it. Drawn in code.
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Wanted star size and gap in pixels, from 24 dp and 8 dp; the gap stays fixed while the star
     * size adapts.
     */
    private final int defaultStarSize;
    private final int starSpacing;
    private final int selectedColor = Color.parseColor("#FFB400");
    private final int unselectedColor = Color.parseColor("#E0E0E0");
    /**
     * Count of filled stars, 0 to 5; stars whose index is below it are filled.
     */
    private int selectedNumber;
    private OnStarChangeListener onStarChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        defaultStarSize = (int) (24 * density);
        starSpacing = (int) (8 * density);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    /**
     * Shows n selected stars (0 to 5).
     */
    public void setSelectedNumber(int n) {
        // Clamped to 0..5, so 7 shows five stars and -1 shows none. The listener is not called.
        selectedNumber = Math.max(0, Math.min(STAR_COUNT, n));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 with no padding this asks for 5 × 48 + 4 × 16 = 304 px wide and 48 px high.
        int width = STAR_COUNT * defaultStarSize + (STAR_COUNT - 1) * starSpacing + getPaddingLeft() + getPaddingRight();
        int height = defaultStarSize + getPaddingTop() + getPaddingBottom();
        // resolveSize honours exact or smaller parent limits, so the real size can differ, and
        // starSize adapts to it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int starSize() {
        int byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Width share per star after the four gaps: a 304 px width gives (304 - 64) / 5 = 48.
        int byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * starSpacing) / STAR_COUNT;
        // Taking the smaller bound keeps stars square and inside both dimensions; a view that is
        // too small gives 0.
        return Math.max(0, Math.min(byHeight, byWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = starSize();
        // Centres the row vertically when the height exceeds the star size.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + starSpacing);
            paint.setColor(i < selectedNumber ? selectedColor : unselectedColor);
            buildStar(left + size / 2f, top + size / 2f, size / 2f);
            canvas.drawPath(path, paint);
        }
    }

    private void buildStar(float cx, float cy, float outer) {
        // Inner points at 40% of the outer radius set how deep the star's notches are.
        float inner = outer * 0.4f;
        path.reset();
        // Ten vertices 36° apart alternate between outer and inner radius. They start at -90°,
        // which points straight up in screen coordinates, where y grows downwards.
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outer : inner;
            double angle = Math.toRadians(-90 + i * 36);
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar ignores touches and does not consume them.
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Each star plus its gap is one slot. With 48 px stars and 16 px gaps, x = 150 gives
            // 150 / 64 = 2, the third star. Touches left of the padding or past the last star are
            // clamped to the first or last star.
            int index = (int) ((event.getX() - getPaddingLeft()) / (starSize() + starSpacing));
            index = Math.max(0, Math.min(STAR_COUNT - 1, index));
            // Dragging within one star calls nothing; the listener hears only changes.
            if (index + 1 != selectedNumber) {
                selectedNumber = index + 1;
                invalidate();
                if (onStarChangeListener != null) {
                    onStarChangeListener.onStarChanged(selectedNumber, index);
                }
            }
            // Consuming DOWN keeps MOVE events coming, so dragging updates the rating.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnStarChangeListener {
        /**
         * @param mark  number of selected stars, 1 to 5
         * @param count zero-based index of the touched star
         */
        void onStarChanged(float mark, int count);
    }
}
