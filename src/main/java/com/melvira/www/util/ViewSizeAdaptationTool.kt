package com.melvira.www.util

import android.view.View

/**
 * 根据屏幕进行VIEW的SIZE适配
 *
 */
class ViewSizeAdaptationTool {

    companion object {

        /**
         *
         * @param percent Float 占屏幕宽的多少
         * @param ratio Float   宽/高
         * @param layout View LAYOUT
         * @param view View 需要适应的VIEW
         */
        private fun setImageViewInfo(percent: Float, ratio: Float, layout: View, view: View) {
            val width = DimenUtil.getScreenWidth() * percent
            val height = width / ratio
            val lp = view.layoutParams
            lp.width = width.toInt()
            lp.height = height.toInt()
            view.layoutParams = lp
        }

    }


}
