/*
 * Binds a two-type list of function entries: title rows get a name, a cycled colour strip and an
 * optional Glide header image, while item rows get a possibly two-line name and an icon picked
 * from app_name. init registers one layout per type and stores itemSize, which decides where long
 * names split.
 */
package com.melvira.www.main.home.view

import android.widget.ImageView

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.main.home.model.FunctionsBean

class FunctionsAdapter(
    data: MutableList<FunctionsBean>, @LayoutRes layoutTitle: Int, @LayoutRes layoutBody: Int,
    itemSize: Int
) :
    BaseMultiItemQuickAdapter<FunctionsBean, BaseViewHolder>(data) {
    private var mItemSize = 0
    /**
     * Counts title binds, including rebinds while scrolling, so strip colours follow bind order,
     * not list position.
     */
    private var next = 0
    private val colors = listOf(
        R.drawable.shape_widget_c_blue_ec,
        R.drawable.shape_widget_greenaxml,
        R.drawable.shape_widget_blue_s,
        R.drawable.shape_widget_c_fec,
        R.drawable.shape_widget_violet
    )
    private val apps = arrayOf(
        R.mipmap.ic_app1,
        R.mipmap.ic_app2,
        R.mipmap.ic_app3,
        R.mipmap.ic_app4,
        R.mipmap.ic_app5,
        R.mipmap.ic_app6,
        R.mipmap.ic_app7,
        R.mipmap.ic_app8
    )

    override fun convert(helper: BaseViewHolder, item: FunctionsBean) {
        when (item.itemType) {
            FunctionsBean.OPTIONS_TITLE -> {
                helper.setText(R.id.tvTitle, item.app_name)
                // next % 5 walks the five colors entries in turn; e.g. the sixth title bind gets
                // colors[0] again.
                helper.setBackgroundRes(R.id.tvAdorn, colors[next % 5])

                val ivHeadImg = helper.getView<ImageView>(R.id.ivHeadImg)
                // With no carousel URL, no image is loaded into ivHeadImg; a recycled row's pending
                // load is cancelled and its earlier image removed.
                val flag = item.carousel_url.isNotEmpty()

                if (flag) {
                    val options = RequestOptions().error(R.mipmap.ic_more_head2)
                        .placeholder(R.mipmap.ic_more_head2)
                    Glide.with(mContext).load(item.carousel_url).apply(options).into(ivHeadImg)
                } else {
                    Glide.with(mContext).clear(ivHeadImg)
                    ivHeadImg.setImageDrawable(null)
                }
                ++next

            }
            FunctionsBean.OPTIONS_ITEM -> {
                // Long names are broken onto two lines
                var title = ""
                // With itemSize 4, a name of 7 or more characters becomes its first 7 characters,
                // a newline and the rest; e.g. 9 characters split as 7 + 2, while exactly 7 leaves
                // an empty second line.
                if (mItemSize == 4) {
                    title = if (item.app_name.length > 6) {
                        StringBuffer().apply {
                            this.append(item.app_name.substring(0, 7)).append("\n")
                            this.append(item.app_name.substring(7, item.app_name.length))
                        }.toString()
                    } else {
                        item.app_name
                    }
                } else {
                    // Otherwise the cut is at 6: names of 6 or more characters split, e.g. 8
                    // characters become 6 + 2; shorter names stay whole.
                    title = if (item.app_name.length > 5) {
                        StringBuffer().apply {
                            this.append(item.app_name.substring(0, 6)).append("\n")
                            this.append(item.app_name.substring(6, item.app_name.length))
                        }.toString()
                    } else {
                        item.app_name
                    }
                }
                // The compared title has already been through the split, but the literal is four
                // characters, so the split never changes it; a match shows a different fixed
                // label.
                if (title == "敬请期待") {
                    helper.setText(R.id.tvTitle, "学位信息一键查")
                } else {
                    helper.setText(R.id.tvTitle, title)
                }
                val tvImage = helper.getView<ImageView>(R.id.tvImage)
                val options = RequestOptions().error(R.mipmap.ic_zw)
                    .placeholder(R.mipmap.ic_zw)
                // The icon source follows the raw app_name: the same literal loads the local
                // ic_student, an empty name loads the ic_zw placeholder, and anything else loads
                // app_img appended to a fixed API base.
                when (item.app_name) {
                    "敬请期待" -> {
                        Glide.with(mContext).load(R.mipmap.ic_student).apply(options)
                            .into(tvImage)
                    }
                    "" -> {
                        Glide.with(mContext).load(R.mipmap.ic_zw)
                            .apply(options)
                            .into(tvImage)
                    }
                    else -> {
                        Glide.with(mContext).load("https://app-host.example/api/app" + item.app_img)
                            .apply(options)
                            .into(tvImage)
                    }
                }

            }

        }
    }

    /**
     * Runs after the property initializers, so mItemSize holds 0 until itemSize is copied in here.
     */
    init {
        addItemType(FunctionsBean.OPTIONS_TITLE, layoutTitle)
        addItemType(FunctionsBean.OPTIONS_ITEM, layoutBody)
        mItemSize = itemSize
    }
}
