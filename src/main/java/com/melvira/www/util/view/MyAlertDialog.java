package com.melvira.www.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.melvira.www.R;

/**
 * A dialog showing the given layout, which holds tvTitle, tvContent, btnPositive and
 * btnNegative. An empty title, content or button text hides that view. The positive button calls
 * the onPositive listener and closes the dialog; the negative button only closes it.
 */
public class MyAlertDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView btnPositive;
    private final TextView btnNegative;
    private OnCloseListener listener;

    public MyAlertDialog(Context context, @LayoutRes int layoutId) {
        this(context, layoutId, false);
    }

    /**
     * @param onlyNegative true hides the positive button, leaving one button that closes the dialog
     */
    public MyAlertDialog(Context context, @LayoutRes int layoutId, boolean onlyNegative) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        btnPositive = findViewById(R.id.btnPositive);
        btnNegative = findViewById(R.id.btnNegative);
        if (onlyNegative) {
            btnPositive.setVisibility(View.GONE);
        }
        btnPositive.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, true);
            }
            dismiss();
        });
        btnNegative.setOnClickListener(v -> dismiss());
    }

    public MyAlertDialog setTitle(String title) {
        setText(tvTitle, title);
        return this;
    }

    public MyAlertDialog setContent(String content) {
        setText(tvContent, content);
        return this;
    }

    /**
     * Styled content; clickable spans in it work.
     */
    public MyAlertDialog setContentTxt(CharSequence content) {
        setText(tvContent, content);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public MyAlertDialog setPositiveButton(String text) {
        setText(btnPositive, text);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text) {
        setText(btnNegative, text);
        return this;
    }

    public MyAlertDialog onPositive(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
