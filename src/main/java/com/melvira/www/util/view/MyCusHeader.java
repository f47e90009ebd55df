/*
 * Builds a pull-to-refresh header entirely in code for the refresh layout that drives
 * SimpleComponent and RefreshHeader. The layout calls onStateChanged as the pull moves through its
 * states. The header switches the state text and shows the spinner only while refreshing. onFinish
 * hides the spinner, shows a success or failure text, and returns the delay the layout waits
 * before closing the header.
 */
package com.melvira.www.util.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header: a spinner and a line of state text.
 */
public class MyCusHeader extends SimpleComponent implements RefreshHeader {
    private final TextView tvState;
    private final ProgressBar progressBar;

    public MyCusHeader(Context context) {
        this(context, null);
    }

    public MyCusHeader(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute.
        super(context, attrs, 0);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Dips are converted by truncation: at density 2.5, 16 dp gives 40 px.
        int padding = (int) (16 * density);
        layout.setPadding(0, padding, 0, padding);

        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        // Hidden until a refreshing state shows it.
        progressBar.setVisibility(View.GONE);

        tvState = new TextView(context);
        tvState.setTextColor(Color.parseColor("#666666"));
        tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (8 * density);
        layout.addView(tvState, lp);
        // Starts on the same text that the None and PullDownToRefresh states set, so the first
        // pull shows no change.
        tvState.setText("下拉刷新");

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The component lays out its children with RelativeLayout rules, so the content row is
        // centred with one.
        params.addRule(CENTER_IN_PARENT);
        addView(layout, params);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                tvState.setText("下拉刷新");
                // Also resets the spinner after a finished refresh, when the header returns to
                // None.
                progressBar.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                // Only the text changes here; the spinner keeps whatever visibility the previous
                // state left.
                tvState.setText("释放立即刷新");
                break;
            case Refreshing:
            case RefreshReleased:
                tvState.setText("正在刷新...");
                progressBar.setVisibility(View.VISIBLE);
                break;
            // Any other state, such as loading or two-level states, leaves the text and spinner as
            // they are.
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(View.GONE);
        tvState.setText(success ? "刷新完成" : "刷新失败");
        // The value from super is ignored; this header always returns 500.
        super.onFinish(refreshLayout, success);
        return 500;
    }
}
