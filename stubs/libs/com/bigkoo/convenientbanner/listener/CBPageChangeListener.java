// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner): highlights the indicator dot of the selected page.
package com.bigkoo.convenientbanner.listener;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class CBPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ArrayList<ImageView> pointViews;
    private final int[] page_indicatorId;

    public CBPageChangeListener(ArrayList<ImageView> pointViews, int[] page_indicatorId) {
        this.pointViews = pointViews;
        this.page_indicatorId = page_indicatorId;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pointViews.isEmpty()) {
            return;
        }
        int index = position % pointViews.size();
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(i).setImageResource(page_indicatorId[i == index ? 1 : 0]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
