/*
 * Keeps the typed plate in content and redraws the boxes and the visible keyboard after every
 * change. Keys built by buildKeyboard call input or delete, which append or remove the last
 * character. Content is capped at count, the number of active boxes: 8 by default and 7 after
 * hideLastView. updateKeyboard shows the province keyboard only while content is empty and the
 * letter/digit keyboard otherwise; it does nothing until setKeyboardContainerLayout has built
 * them. The listener hears inputComplete when input fills every active box, and deleteContent
 * after each removed character.
 */
package com.melvira.www.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Licence-plate input: one box per character (7, or 8 with the last box shown for new-energy
 * plates) and a keyboard built in code inside the container given to setKeyboardContainerLayout.
 * The first character comes from the province keyboard, the others from the letter/digit one.
 */
public class LicensePlateView extends LinearLayout {
    /**
     * Each string is one keyboard row and each character one key; the last row of each set also
     * gets the delete key.
     */
    private static final String[] PROVINCE_ROWS = {"京津沪渝冀豫云辽黑湘", "皖鲁新苏浙赣鄂桂甘晋", "蒙陕吉闽贵粤青藏川宁", "琼"};
    private static final String[] LETTER_ROWS = {"1234567890", "QWERTYUP", "ASDFGHJKL", "ZXCVBNM"};
    private static final int MAX_COUNT = 8;

    /**
     * All eight boxes always exist; only the last one's visibility changes.
     */
    private final TextView[] boxes = new TextView[MAX_COUNT];
    private final StringBuilder content = new StringBuilder();
    private final float density;
    /**
     * Number of active boxes and the cap on content length; either MAX_COUNT or MAX_COUNT - 1.
     */
    private int count = MAX_COUNT;
    private InputListener inputListener;
    private View provinceKeyboard;
    private View letterKeyboard;

    public LicensePlateView(Context context) {
        this(context, null);
    }

    public LicensePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cached for dp, which every size in this view goes through.
        density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#333333"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Zero width with weight 1 splits the row evenly among the visible boxes; a GONE box
            // takes no share.
            LayoutParams lp = new LayoutParams(0, dp(44), 1);
            lp.setMargins(dp(2), 0, dp(2), 0);
            addView(box, lp);
            boxes[i] = box;
        }
        // Draws the empty state with the first box highlighted.
        updateBoxes();
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Builds the keyboards into container and shows the one for the next character.
     */
    public void setKeyboardContainerLayout(ViewGroup container) {
        // Calling this again builds and adds a second pair of keyboards, and the fields then point
        // at the new pair.
        provinceKeyboard = buildKeyboard(PROVINCE_ROWS);
        letterKeyboard = buildKeyboard(LETTER_ROWS);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(provinceKeyboard, lp);
        // The second keyboard gets its own copy of the params rather than sharing one object.
        container.addView(letterKeyboard, new ViewGroup.LayoutParams(lp));
        updateKeyboard();
    }

    /**
     * Shows the eighth box (new-energy plates).
     */
    public void showLastView() {
        boxes[MAX_COUNT - 1].setVisibility(VISIBLE);
        // Raising count keeps the typed characters. A full 7-character plate becomes one short,
        // and inputComplete fires again only when the eighth character is typed.
        count = MAX_COUNT;
        updateBoxes();
    }

    /**
     * Hides the eighth box and drops its character.
     */
    public void hideLastView() {
        boxes[MAX_COUNT - 1].setVisibility(GONE);
        count = MAX_COUNT - 1;
        // An 8-character plate is cut to its first 7, and no listener is told of the dropped
        // character.
        if (content.length() > count) {
            content.setLength(count);
        }
        updateBoxes();
        updateKeyboard();
    }

    public String getEditContent() {
        return content.toString();
    }

    private void input(String key) {
        // Keys pressed once every active box is full are ignored.
        if (content.length() >= count) {
            return;
        }
        content.append(key);
        updateBoxes();
        updateKeyboard();
        // Fires each time the last active box is filled, including after a delete and a retype.
        if (content.length() == count && inputListener != null) {
            inputListener.inputComplete(content.toString());
        }
    }

    private void delete() {
        if (content.length() == 0) {
            return;
        }
        content.deleteCharAt(content.length() - 1);
        updateBoxes();
        updateKeyboard();
        // Called after the character is removed, so getEditContent already returns the shorter
        // text.
        if (inputListener != null) {
            inputListener.deleteContent();
        }
    }

    private void updateBoxes() {
        for (int i = 0; i < MAX_COUNT; i++) {
            boxes[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
            // The highlighted box is the one the next character goes into, held on the last active
            // box when full. With count 7, three characters highlight box 3 and seven characters
            // highlight box 6.
            boolean current = i == Math.min(content.length(), count - 1);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(4));
            bg.setStroke(dp(1), Color.parseColor(current ? "#1677FF" : "#CCCCCC"));
            boxes[i].setBackground(bg);
        }
    }

    private void updateKeyboard() {
        if (provinceKeyboard == null) {
            return;
        }
        // Deleting back to an empty plate brings the province keyboard back.
        boolean province = content.length() == 0;
        provinceKeyboard.setVisibility(province ? VISIBLE : GONE);
        letterKeyboard.setVisibility(province ? GONE : VISIBLE);
    }

    private View buildKeyboard(String[] rows) {
        LinearLayout keyboard = new LinearLayout(getContext());
        keyboard.setOrientation(VERTICAL);
        keyboard.setBackgroundColor(Color.parseColor("#D2D5DB"));
        keyboard.setPadding(dp(3), dp(3), dp(3), dp(3));
        for (int r = 0; r < rows.length; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each key has weight 1 out of 10 and delete has weight 2, so short rows stay centred
            // with gaps at the sides. For example, the last letter row has 7 keys plus delete,
            // filling 9 of 10 parts.
            row.setWeightSum(10);
            String keys = rows[r];
            for (int i = 0; i < keys.length(); i++) {
                String key = String.valueOf(keys.charAt(i));
                // Each lambda captures its own key string.
                row.addView(buildKey(key, v -> input(key)), keyParams(1));
            }
            if (r == rows.length - 1) {
                row.addView(buildKey("删除", v -> delete()), keyParams(2));
            }
            keyboard.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return keyboard;
    }

    private TextView buildKey(String text, OnClickListener listener) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.parseColor("#333333"));
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(4));
        key.setBackground(bg);
        key.setOnClickListener(listener);
        return key;
    }

    private LayoutParams keyParams(float weight) {
        LayoutParams lp = new LayoutParams(0, dp(42), weight);
        lp.setMargins(dp(3), dp(3), dp(3), dp(3));
        return lp;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
        return (int) (value * density + 0.5f);
    }

    public interface InputListener {
        void inputComplete(String content);

        void deleteContent();
    }
}
