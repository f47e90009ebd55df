/*
 * Shows three guide pages in a ViewPager, each pairing a picture with a text or button image, and
 * a row of dots beneath them. initData builds the adapter from the two parallel resource lists.
 * After super.onCreate, setPageIndicator adds one dot per page and hooks a CBPageChangeListener to
 * the pager, which switches the dot images as pages change.
 */
package com.melvira.www.main

import android.os.Bundle
import android.widget.ImageView
import com.bigkoo.convenientbanner.listener.CBPageChangeListener
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.main.adapter.GuidePageViewPagerAdapter
import kotlinx.android.synthetic.main.activity_guidepage.*

class GuidePageActivity : BaseActivity() {
    lateinit var adapter: GuidePageViewPagerAdapter
    private var mPointViews = mutableListOf<ImageView>()
    // These are the two dot drawables handed to CBPageChangeListener for switching dots between
    // pages.
    private var indicator = intArrayOf(
        R.mipmap.ic_indicator_sel,
        R.mipmap.ic_indicator_nor
    )
    private val mPageImages = listOf(
        R.mipmap.ic_page1_image,
        R.mipmap.ic_page2_image,
        R.mipmap.ic_page3_image
    )

    // This list is indexed in step with mPageImages, and the third page shows a button image
    // instead of text.
    private val mPageTexts = listOf(
        R.mipmap.ic_page1_image_text,
        R.mipmap.ic_page2_image_text,
        R.mipmap.ic_page3_btn
    )

    override fun setContentView() {
        setContentView(R.layout.activity_guidepage)
    }

    override fun initData() {
        adapter = GuidePageViewPagerAdapter(mPageImages, mPageTexts, this)
        viewPager.adapter = adapter
    }

    override fun initPresent() {
    }

    override fun onViewClick() {
    }

    /*设置指示点*/
    private fun setPageIndicator() {
        llDots.removeAllViews()
        // There is one dot per page image, three here.
        val count = mPageImages.size
        //构建底部的指示点
        for (i in 0 until count) {
            val imageView = ImageView(this)
            imageView.setPadding(10, 0, 10, 0)
            if (i == 0) {
                imageView.setImageResource(R.mipmap.ic_indicator_nor)
            } else
                imageView.setImageResource(R.mipmap.ic_indicator_sel)
            mPointViews.add(imageView)
            llDots.addView(imageView)
        }
        val listener = CBPageChangeListener(
            mPointViews as ArrayList<ImageView>, indicator
        )
        viewPager.addOnPageChangeListener(listener)
        // The listener is called by hand for the page already showing, because adding it fires no
        // selection event for that page.
        listener.onPageSelected(viewPager.currentItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPageIndicator()
    }
}
