/*
 * Shows a dialog with a city, district, title and an HTML body rendered in a WebView. Callers set
 * the public fields before the view is created, because onViewCreated copies them into the views
 * once. Later changes to city or district reach the screen only through refresh, and title or
 * content changes do not reach it at all.
 */
package com.melvira.www.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.library.view.BaseDialog;
import com.melvira.www.R;

public class WeatherDialog extends BaseDialog {

    private LinearLayout llEvent;
    private WebView tvContext;
    private TextView tvTitle, tvCity, tvDistrict;
    public String mTitle, mContent, city, district;

    public static WeatherDialog newInstance() {
        WeatherDialog dialog = new WeatherDialog();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout draws. getDialog()
        // must be non-null here.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llEvent = view.findViewById(R.id.llEvent);
        // Tapping llEvent closes the dialog.
        llEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvCity = view.findViewById(R.id.tvCity);
        tvCity.setText(city);

        tvDistrict = view.findViewById(R.id.tvDistrict);
        tvDistrict.setText(district);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(mTitle);

        tvContext = view.findViewById(R.id.tvContext);
        WebSettings webSettings = tvContext.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
       //隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);
        //初始设置缩放率
        tvContext.setInitialScale(250);
        // Renders mContent as inline HTML decoded as UTF-8 with no base URL, so relative links
        // inside it have nothing to resolve against.
        tvContext.loadDataWithBaseURL(null,mContent, "text/html", "UTF-8", null);

    }

    /**
     * Call only after onViewCreated, since the TextViews are null before then. Title and web
     * content stay as first shown.
     */
    public void refresh(){
        tvCity.setText(city);
        tvDistrict.setText(district);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_weather;
    }

}
