/*
 * Shows a one-column choice list in a Dialog and hands the chosen row index to a listener. Builder
 * gathers texts, colours, sizes and the listener; build() runs the constructor, which inflates the
 * layout, styles its top bar, puts a code-made NumberPicker and two divider lines into the
 * optionspicker frame, wires Cancel and Submit, and sets up the dialog window. setPicker fills or
 * replaces the labels, and show and dismiss open and close the same dialog. Submit reports a row
 * only after setPicker got a non-empty list; otherwise it just closes.
 */
package com.melvira.www.util.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.melvira.www.R;

import java.util.List;

/**
 * Single-column options picker in a dialog. The layout given to the Builder holds the top bar
 * rv_topbar (tvTitle, btnCancel, btnSubmit) and the frame optionspicker, where the options are
 * shown in a NumberPicker. Submit reports the chosen row as options1 and closes the picker.
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    /**
     * Every findViewById searches this view, so the layout must hold tvTitle, btnSubmit,
     * btnCancel, rv_topbar and optionspicker or the constructor fails on a null.
     */
    private final View contentView;
    private final NumberPicker numberPicker;

    private OptionsPickerView(Builder builder) {
        Context context = builder.context;
        contentView = LayoutInflater.from(context).inflate(builder.layoutRes, null);

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView btnSubmit = findViewById(R.id.btnSubmit);
        TextView btnCancel = findViewById(R.id.btnCancel);
        tvTitle.setText(builder.titleText);
        btnSubmit.setText(builder.submitText);
        btnCancel.setText(builder.cancelText);
        btnSubmit.setTextColor(builder.submitColor);
        btnCancel.setTextColor(builder.cancelColor);
        findViewById(R.id.rv_topbar).setBackgroundColor(builder.titleBgColor);

        numberPicker = new NumberPicker(context);
        // Keeps the picker's inner text field from taking focus, so rows are chosen by scrolling
        // rather than typing.
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        // For example 18 sp at a scaled density of 2 gives 36 px, and a multiplier of 2 then gives
        // rows of 72 px.
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                context.getResources().getDisplayMetrics());
        // Three rows are visible; the selected row is the middle one, framed by two divider lines.
        int rowHeight = builder.lineSpacingMultiplier > 0
                ? (int) (textSizePx * builder.lineSpacingMultiplier)
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        // These three setters exist only from API 29; older systems keep the picker's own text
        // style and selection divider. A zero divider here leaves the two lines added below as the
        // only frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPicker.setTextColor(builder.textColorCenter);
            numberPicker.setTextSize(textSizePx);
            numberPicker.setSelectionDividerHeight(0);
        }
        FrameLayout frame = findViewById(R.id.optionspicker);
        // With a multiplier the picker is exactly three rows tall, 216 px for 72 px rows; without
        // one it wraps its content and the lines sit 48 dp apart.
        frame.addView(numberPicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                builder.lineSpacingMultiplier > 0 ? rowHeight * 3 : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Added after the picker so they draw over it: for 72 px rows, 36 px above and 36 px below
        // the frame's centre.
        frame.addView(dividerLine(context, builder.dividerColor, -rowHeight / 2));
        frame.addView(dividerLine(context, builder.dividerColor, rowHeight / 2));

        final OnOptionsSelectListener listener = builder.optionsSelectListener;
        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> {
            // getDisplayedValues stays null until setPicker gets a non-empty list, and the
            // listener may be null; either way Submit only closes.
            if (listener != null && numberPicker.getDisplayedValues() != null) {
                // The minimum value is 0, so the value is the list index; options2 and options3
                // are always 0 here.
                listener.onOptionsSelect(numberPicker.getValue(), 0, 0, v);
            }
            dismiss();
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // As a dialog it is centred and as wide as its content; otherwise it sits at the bottom
        // across the full width.
        window.setGravity(builder.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        window.setLayout(builder.isDialog ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A 1px line centred vertically in the picker frame, moved by offset pixels.
     */
    private static View dividerLine(Context context, int color, int offset) {
        View line = new View(context);
        line.setBackgroundColor(color);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.CENTER_VERTICAL);
        if (offset < 0) {
            lp.bottomMargin = -offset;
        } else {
            lp.topMargin = offset;
        }
        line.setLayoutParams(lp);
        return line;
    }

    public <V extends View> V findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void setPicker(List<? extends IPickerViewData> optionsItems) {
        // Clearing the old labels first lets setMaxValue grow past the old array's length without
        // the picker reading from that shorter array.
        numberPicker.setDisplayedValues(null);
        // Null or empty input leaves the labels cleared and the old range in place, and Submit
        // reports nothing.
        if (optionsItems == null || optionsItems.isEmpty()) {
            return;
        }
        String[] values = new String[optionsItems.size()];
        for (int i = 0; i < values.length; i++) {
            // Row i shows list item i's text; three items give rows 0 to 2 and a maximum value of
            // 2.
            values[i] = optionsItems.get(i).getPickerViewText();
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setDisplayedValues(values);
        numberPicker.setValue(0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;
        private final int layoutRes;
        private int dividerColor = 0xFFD5D5D5;
        private String titleText = "";
        private String submitText = "确定";
        private String cancelText = "取消";
        private int titleBgColor = 0xFFF5F5F5;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int textColorCenter = 0xFF2A2A2A;
        /**
         * With a multiplier set it also sets the row height on every API level, though the text
         * itself takes this size only from API 29.
         */
        private int contentTextSize = 18;
        private float lineSpacingMultiplier;
        private boolean isDialog;

        public Builder(Context context, OnOptionsSelectListener listener, @LayoutRes int layoutRes) {
            this.context = context;
            this.optionsSelectListener = listener;
            this.layoutRes = layoutRes;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Text colour of the options (API 29 and up).
         */
        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * Options text size in sp (API 29 and up).
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        /**
         * Row height as a multiple of the text size.
         */
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /**
         * true: a centred dialog; false: a sheet at the bottom of the screen.
         */
        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        /**
         * Each call builds a new dialog from the Builder's current values.
         */
        public OptionsPickerView<Object> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
