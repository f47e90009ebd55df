// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): single-column options picker shown as a bottom
// dialog, built from the app's layout "pickerview_options" with a NumberPicker in its "optionspicker" frame.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final View contentView;
    private final NumberPicker numberPicker;

    public OptionsPickerView(Builder builder) {
        Context context = builder.context;
        contentView = LayoutInflater.from(context).inflate(
                context.getResources().getIdentifier("pickerview_options", "layout", context.getPackageName()), null);

        TextView tvTitle = (TextView) findViewById(id(context, "tvTitle"));
        TextView btnSubmit = (TextView) findViewById(id(context, "btnSubmit"));
        TextView btnCancel = (TextView) findViewById(id(context, "btnCancel"));
        tvTitle.setText(builder.titleText);
        btnSubmit.setText(builder.submitText);
        btnCancel.setText(builder.cancelText);
        btnSubmit.setTextColor(builder.submitColor);
        btnCancel.setTextColor(builder.cancelColor);
        findViewById(id(context, "rv_topbar")).setBackgroundColor(builder.titleBgColor);

        numberPicker = new NumberPicker(context);
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        // Text colour and size are set only on API 29 and up, where NumberPicker has these
        // setters. Below that, setTextColorCenter and setContentTextSize do nothing in this stub,
        // while the library's wheel applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            numberPicker.setTextColor(builder.textColorCenter);
            numberPicker.setTextSize(builder.contentTextSize * context.getResources().getDisplayMetrics().density);
        }
        ((FrameLayout) findViewById(id(context, "optionspicker"))).addView(numberPicker,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final OnOptionsSelectListener listener = builder.optionsSelectListener;
        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> {
            if (listener != null && numberPicker.getDisplayedValues() != null) {
                listener.onOptionsSelect(numberPicker.getValue(), 0, 0, v);
            }
            dismiss();
        });

        // This stub always shows the picker in a Dialog. By default the library adds its view to
        // the activity's content view instead, and uses a dialog only when dialog mode is set.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void setPicker(List<T> optionsItems) {
        numberPicker.setDisplayedValues(null);
        if (optionsItems == null || optionsItems.isEmpty()) {
            return;
        }
        String[] values = new String[optionsItems.size()];
        for (int i = 0; i < values.length; i++) {
            T item = optionsItems.get(i);
            values[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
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
        private String titleText = "";
        private String submitText = "确定";
        private String cancelText = "取消";
        private int titleBgColor = 0xFFF5F5F5;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int textColorCenter = 0xFF2A2A2A;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        /**
         * The divider colour is ignored in this stub, unlike the library, which applies it to the
         * wheel's divider lines.
         */
        public Builder setDividerColor(int dividerColor) {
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

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
