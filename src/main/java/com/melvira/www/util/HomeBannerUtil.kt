/*
 * Builds a ConvenientBanner carousel from a list of Img items and sizes banner views to the screen
 * width at a given aspect ratio. setBannerData stores the corner radius on the instance, registers
 * a creator of HomeBannerViewHolder pages, sends item taps to mOnClickCallback, then starts
 * auto-turning from page 0. Each holder makes one RoundedImageView that reads the stored radius
 * when it is created, and loads either a fixed drawable or the item's resourceurl through Glide.
 * The companion functions size a view to the screen width minus an allowance, with the height
 * scaled by heightY/widthX.
 */
package com.melvira.www.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.main.home.model.Img

//首页-轮播图
open class HomeBannerUtil {
    /**
     * Called with the tapped Img; while it is null, taps do nothing.
     */
    var mOnClickCallback: ((bannerImage: Img) -> Unit)? = null
    @JvmName("mOnClickCallback") fun setMOnClickCallback(callback: (bannerImage: Img) -> Unit) { mOnClickCallback = callback }
    /**
     * Holders are inner classes and read this value in createView, so it must hold the wanted
     * radius before the banner creates its page views.
     */
    open var cornerRadius = 0f

    // 本地的轮播图资源
    val bannerlist = arrayOf(
        R.mipmap.ic_banner1,
        R.mipmap.ic_banner2,
        R.mipmap.ic_banner3,
        R.mipmap.ic_banner4
    )
    /**
     * 设置轮播图数据
     */
    fun setBannerData(
        cornerRadius: Float,
        bannerItemList: List<Img>,
        bannerView: ConvenientBanner<*>,
        autoTurningTime: Long = 3500
    ) {
        // Set before setPages so that every holder created from here on uses this radius.
        this.cornerRadius = cornerRadius
        // 按轮播数据类型设置页面
        @Suppress("UNCHECKED_CAST")
        val banner = bannerView as ConvenientBanner<Img>
        // The library calls the creator whenever it needs a page view, and positions passed to
        // onItemClick index into bannerItemList.
        banner.setPages(
            object : CBViewHolderCreator<HomeBannerViewHolder> {
                override fun createHolder(): HomeBannerViewHolder {
                    // Each call returns a fresh holder, and each holder owns its own image view.
                    return HomeBannerViewHolder()
                }
            },
            bannerItemList
        )
            .setPageIndicator(
                intArrayOf(
                    R.mipmap.ic_page_indicator,
                    R.mipmap.ic_page_indicator_focused
                )
            )
            //设置是否显示小圆点
            .setPointViewVisible(false)
            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            //初始化点击事件
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(it: Int) {
                    // The position indexes the same list given to setPages, so it must be the list
                    // the pages were built from.
                    mOnClickCallback?.invoke(bannerItemList[it])
                }
            })
        //设置自动切换
        bannerView.startTurning(autoTurningTime)
        //设置首次显示的位置
        bannerView.setcurrentitem(0)
    }

    interface OnClickListener {
        fun onClickImg()
    }

    private fun onBannerItemClicked(bannerItemBO: Img) {
    }

    //绑定Item数据的Holder
    inner class HomeBannerViewHolder : Holder<Img> {
        /**
         * Assigned in createView and used by UpdateUI, which therefore relies on createView having
         * run first, or the !! throws.
         */
        private var imageView: RoundedImageView? = null

        override fun createView(context: Context): View {
            //注意这里是定义在了Holder上的成员。当然这里也可以自己直接返回一个自己的DataBinding的实例的getRoot()
            imageView = RoundedImageView(context)
            // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
          //设置圆角
            imageView!!.cornerRadius = cornerRadius
            return imageView as RoundedImageView
        }

        /**
         * An empty resourceurl loads R.mipmap.banner directly. Otherwise the URL is loaded with
         * the same drawable shown while loading and on error. Glide is bound to the application
         * context, so the request does not follow an activity's lifecycle.
         */
        override fun UpdateUI(context: Context, position: Int, data: Img) {
            val options =
                RequestOptions()
                    .error(R.mipmap.banner)
                    .placeholder(R.mipmap.banner)
            if (data.resourceurl == "") {
                Glide.with(AppBaseContext.instance.application)
                    .load(R.mipmap.banner)
                    .into(imageView!!)
            } else {
                Glide.with(AppBaseContext.instance.application)
                    .load(data.resourceurl)
                    .apply(options)
                    .into(imageView!!)
            }
        }
    }

    companion object {
        fun resetWidthHeight(
            context: Context,
            view: View,
            widthX: Int,
            heightY: Int,
            marginLeft: Int = context.resources.getDimension(R.dimen.dp_16).toInt(),
            marginTop: Int = context.resources.getDimension(R.dimen.dp_12).toInt(),
            marginRight: Int = context.resources.getDimension(R.dimen.dp_16).toInt(),
            marginBottom: Int = context.resources.getDimension(R.dimen.dp_12).toInt(),
            space: Float = 0f
        ) {
            // Width is screen width minus space, and height is that width / widthX * heightY in
            // floats, then truncated. For example, 1080 px, space 0 and a 16:9 ratio give 1080 ×
            // 607.5, which becomes 1080 × 607. A widthX of 0 gives an infinite float, which toInt
            // clamps to Int.MAX_VALUE.
            val lp = RelativeLayout.LayoutParams(
                (DimenUtil.getScreenWidth() - space).toInt(),
                ((DimenUtil.getScreenWidth() - space) / widthX * heightY).toInt()
            )
            // Replaces any existing params with RelativeLayout ones.
            view.layoutParams = lp
        }

        fun resetItemWidthHeight(
            context: Context,
            view: View,
            widthX: Int,
            heightY: Int,
            marginLeft: Int = context.resources.getDimension(R.dimen.dp_16).toInt(),
            marginTop: Int = context.resources.getDimension(R.dimen.dp_12).toInt(),
            marginRight: Int = context.resources.getDimension(R.dimen.dp_16).toInt(),
            marginBottom: Int = context.resources.getDimension(R.dimen.dp_12).toInt(),
            space: Float = context.resources.getDimension(R.dimen.dp_16)
        ) {

            // The default space is one dp_16, so the width loses a single dp_16. If dp_16 were 48
            // px on a 1080 px screen at 2:1, the view would be 1032 × 516.
            val lp = RelativeLayout.LayoutParams(
                (DimenUtil.getScreenWidth() - space).toInt(),
                ((DimenUtil.getScreenWidth() - space) / widthX * heightY).toInt()
            )
            // Start and end margins follow the layout direction rather than fixed left and right.
            lp.marginStart = marginLeft
            lp.marginEnd = marginRight
            lp.topMargin = marginTop
            lp.bottomMargin = marginBottom
            view.layoutParams = lp
        }
        fun resetConstraintLayoutItemWidthHeight(
            context: Context,
            view: View,
            widthX: Int,
            heightY: Int,
            marginLeft: Int = context.resources.getDimension(R.dimen.dp_16).toInt(),
            marginTop: Int = context.resources.getDimension(R.dimen.dp_12).toInt(),
            marginRight: Int = context.resources.getDimension(R.dimen.dp_16).toInt(),
            marginBottom: Int = context.resources.getDimension(R.dimen.dp_12).toInt(),
            space: Float = context.resources.getDimension(R.dimen.dp_16)
        ) : ConstraintLayout.LayoutParams{

            // Space is subtracted twice, once for each side. With 48 px on a 1080 px screen at
            // 3:1, this gives 984 × 328.
            val lp = ConstraintLayout.LayoutParams(
                (DimenUtil.getScreenWidth() - space*2 ).toInt(),
                ((DimenUtil.getScreenWidth() - space*2) / widthX * heightY).toInt()
            )
            lp.marginStart = marginLeft
            lp.marginEnd = marginRight
            lp.topMargin = marginTop
            lp.bottomMargin = marginBottom
            // The params are returned rather than assigned, so the caller must apply them to a
            // view.
            return lp
        }
    }
}
