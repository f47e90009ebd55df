/*
 * Builds the text as a span sequence: for each tag, the tag text covered by an ImageSpan whose
 * bitmap tagDrawable draws, then a space; the content comes last. tagDrawable sizes each chip from
 * the view's text size at call time, so changing the text size afterwards leaves existing chips as
 * drawn.
 */
package com.melvira.www.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A TextView that shows small framed tag chips before its text.
 */
public class TagTextView extends TextView {
    private final int tagColor = Color.parseColor("#1677FF");

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentAndTag(String content, List<String> tags) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // tags must not be null; an empty list shows only the content. Each call replaces the
        // whole text.
        for (String tag : tags) {
            int start = builder.length();
            // The tag chip replaces this character; the space after it separates the chips.
            builder.append(tag);
            // The span covers the whole tag text, so the tag draws as one chip while getText still
            // contains its characters. ALIGN_BASELINE puts the chip's bottom on the text baseline.
            builder.setSpan(new ImageSpan(tagDrawable(tag), DynamicDrawableSpan.ALIGN_BASELINE),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
        }
        builder.append(content);
        setText(builder);
    }

    private BitmapDrawable tagDrawable(String tag) {
        float density = getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Chip text is 80% of the view's text size.
        textPaint.setTextSize(getTextSize() * 0.8f);
        textPaint.setColor(tagColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float padH = 4 * density;
        float padV = 1 * density;
        float stroke = density;
        // Text width plus 4 dp on each side: a 20 px label at density 2 gives 36 px.
        int width = (int) (textPaint.measureText(tag) + padH * 2);
        // Font height (descent minus the negative ascent) plus 1 dp above and below.
        int height = (int) (fm.descent - fm.ascent + padV * 2);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(stroke);
        framePaint.setColor(tagColor);
        // Inset by half the stroke width so the stroke's outer half is not cut off at the bitmap
        // edge.
        canvas.drawRoundRect(new RectF(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2),
                2 * density, 2 * density, framePaint);
        // Placing the baseline at padV - ascent puts the top of the glyphs padV below the chip's
        // top.
        canvas.drawText(tag, padH, padV - fm.ascent, textPaint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // ImageSpan sizes the chip from these bounds, so they must match the bitmap.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
