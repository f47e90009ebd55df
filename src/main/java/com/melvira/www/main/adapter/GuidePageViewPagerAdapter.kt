/*
 * Builds the pages of an introductory pager. Each page shows the drawable at its position in
 * images, and every page but the last also shows the text drawable at the same position in
 * mPageTexts. The last page instead shows a clickable text image that opens a scrolling agreement
 * dialog, whose body comes from settingContent. Accepting the dialog stores the firstLogin flag,
 * requests location and camera permissions, then starts NewMainActivity and finishes the host
 * activity.
 */
package com.melvira.www.main.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.main.NewMainActivity
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.view.MyAlertDialog

class GuidePageViewPagerAdapter(var images: List<Int>, var mPageTexts: List<Int>, var activity: AppCompatActivity) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page's object is its own root view (returned by instantiateItem), so plain equality
        // matches a view to its page.
        return (view == obj)
    }

    @SuppressLint("CheckResult")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent, so the view is attached by hand at the end, and destroyItem
        // removes that same view.
        val layout = LayoutInflater.from(activity).inflate(R.layout.item_guidepage, null)
        val image = layout.findViewById<ImageView>(R.id.image)
        image.setImageResource(images[position])
        // With a single image, position 0 is also the last page, so mPageTexts is never read.
        if (position == images.size - 1) {
            val textImage = layout.findViewById<ImageView>(R.id.text)
            textImage.visibility = View.VISIBLE
            layout.findViewById<ImageView>(R.id.text).setOnClickListener {
                MyAlertDialog(activity, R.layout.dialog_scroll).setTitle("用户协议与隐私政策").setContent("").setContentTxt(settingContent())
                        .setNegativeButton("不同意").setPositiveButton("同意并继续")
                        .onPositive { _, _ ->
                            CacheUtils.putBoolean("firstLogin",true)
                            RxPermissions(activity)
                                    .request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA")
                                    .subscribe {
                                        var intent = Intent()
                                        intent.setClass(activity, NewMainActivity::class.java)
                                        activity.startActivity(intent)
                                        // Finishing the guide keeps Back from returning to it from
                                        // the main screen.
                                        activity.finish()
                                    }
                        }.show()
            }
        } else {
            val textImage = layout.findViewById<ImageView>(R.id.text)
            textImage.setImageResource(mPageTexts[position])
        }
        container.addView(layout)

        return layout
    }

    override fun getCount(): Int {
        return images.size
    }

    /**
     * Builds the dialog text: a fixed introduction, then two clickable document titles that each
     * open a web view, then a closing sentence.
     */
    internal fun settingContent(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        val privacyAction = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(activity, "https://app-portal.example/legal/privacy-agreement.html", "隐私协议")
            }
        }

        val privacyActionUser = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(activity, "https://app-portal.example/legal/user-agreement.html", "用户协议")
            }
        }
        ssb.append("感谢您信任并使用本APP。\n" +
                "当您使用本APP前，请仔细阅读《隐私政策》、《服务协议》，了解我们对您个人信息的处理规则及申请权限的目的，尤其是加粗部分，请重点阅读。\n\n" +
                "我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息将只用于本《隐私政策》中规定的用途。为了您更好的使用本APP，请您在使用前仔细阅读并确认您已经充分理解本《隐私政策》的内容同时了解我们的权限使用。\n\n如您同意")
        ssb.append("《隐私政策》")
        // 196 is the length of the introductory text appended above
        ssb.setSpan(privacyAction, 196, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Taken before "和《服务协议》" is appended, so length + 1 skips the leading "和" and the span
        // covers only 《服务协议》.
        val length = ssb.length
        ssb.append("和《服务协议》")
        ssb.setSpan(privacyActionUser,length + 1,ssb.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append("，请点击“同意并继续”开始使用我们的产品和服务。")
        return ssb
    }
}
