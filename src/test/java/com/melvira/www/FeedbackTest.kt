/*
 * Drives the feedback, scene-evaluation, consultation and scene-rating screens in Robolectric
 * against the test backend, checking both what the screens show and the rows the backend's store
 * records. Every test signs in first, opens its screen with Robolectric.buildActivity (the
 * feedback list fragment is hosted in a plain FragmentActivity), then fills fields and taps
 * buttons directly. Helpers pick a picker entry, tap a star by computing where it sits, lay out
 * RecyclerViews so their item views exist, and reset PictureSelector's tap guard. Answers arrive
 * asynchronously and are awaited with waitUntil. Failures are provoked with offline(...) around a
 * submit or by logging the session out on the backend, and are checked by toast text, by a missing
 * result view or by unchanged store tables.
 */
package com.melvira.www

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.melvira.www.function.appraise.AppraiseActivity
import com.melvira.www.function.comment.CommentActivity
import com.melvira.www.function.feedback.FeedBackActivity
import com.melvira.www.function.inquiry.InquiryActivity
import com.melvira.www.main.feedback.FeedBackListFragment
import com.melvira.www.main.feedback.OptionsPickerInfo
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.view.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackTest : AppTest() {

    /**
     * A getter rather than a stored value, so it reads the application of the test now running
     * each time it is used.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The scenes as the feedback list hands them on (name, index, id). */
    private fun scenes() = arrayListOf(OptionsPickerInfo("市民中心办事", 0, 1), OptionsPickerInfo("社保查询", 1, 2))

    /** Picks the option starting with [text] in the picker dialog shown last and confirms. */
    private fun choose(text: String) {
        // Takes the NumberPicker as the first child of the dialog's options picker and matches
        // displayed values by prefix; the confirm button then applies the chosen index.
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<ViewGroup>(R.id.optionspicker)!!.getChildAt(0) as NumberPicker
        picker.value = picker.displayedValues.indexOfFirst { it.startsWith(text) }
        dialog.findViewById<View>(R.id.btnSubmit)!!.performClick()
    }

    /** Touches star [n] (1 to 5) of the rating bar as a finger would. */
    private fun tapStar(bar: RatingBar, n: Int) {
        // Rebuilds the star geometry this helper expects: five square stars with 8 dp gaps inside
        // the padding, each square as tall as the content height but no wider than a fifth of the
        // width left after the four gaps.
        val spacing = 8 * bar.resources.displayMetrics.density
        // Example: density 1, width 200, height 40, no padding gives spacing 8 and size min(40,
        // (200 - 32) / 5 = 33) = 33; coerceAtLeast keeps a bar that is not laid out from giving a
        // negative size.
        val size = minOf(bar.height - bar.paddingTop - bar.paddingBottom,
            ((bar.width - bar.paddingLeft - bar.paddingRight - 4 * spacing) / 5).toInt()).coerceAtLeast(0)
        // Centre of star n; with the numbers above, star 4 lies at 3 * (33 + 8) + 16.5 = 139.5.
        val x = bar.paddingLeft + (n - 1) * (size + spacing) + size / 2f
        // Only ACTION_DOWN is sent, so the label checks after each tap rely on the bar setting its
        // rating on the down event alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
    }

    /**
     * RecyclerView creates and attaches item views only during layout, so getChildAt returns
     * nothing useful until this measure and layout pass at a fixed 1080 by 1920 size.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return this
    }

    /**
     * PictureSelector ignores a call within 800 ms of its last one (a static of the process, which lives on between
     * tests here): forgotten as at an app start, and the clock moved on between the user's taps.
     */
    private fun nextPickerTap() {
        // The field is static, so setLong gets null for the instance; reflection is needed because
        // the field is not public.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // Moving the clock on by one second clears the 800 ms window even after a tap made in this
        // same test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }

    /**
     * Writes a small file in the cache directory; path and compressPath both point at it, so the
     * file exists whichever of the two the upload reads.
     */
    private fun photo(name: String) = LocalMedia().apply {
        val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3, 4)) }
        path = file.path
        compressPath = file.path
        isCompressed = true
        mimeType = "image/jpeg"
    }

    /**
     * The list tab of MainActivity (its fourth tab). MainActivity does not open yet (its tabs are issue 8's), so the
     * tab's fragment is shown here in a plain activity as the tab host shows it.
     */
    @Test
    fun feedbackListTabOpensFeedbackForAnEntry() {
        signIn()
        // A plain FragmentActivity stands in for the tab host, and commitNow makes the fragment's
        // view exist before the next line reads it.
        val main = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FeedBackListFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("反馈", fragment.requireView().findViewById<TextView>(R.id.titleName)!!.text)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // The list arrives from the backend, so the test waits until the adapter has at least one
        // entry before laying out.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.laidOut()
        assertEquals("社保查询", list.getChildAt(0).findViewById<TextView>(R.id.tvTime)!!.text)
        // Tapping the second row's button must pass that row's index, 1, as "position" to
        // FeedBackActivity.
        list.getChildAt(1).findViewById<View>(R.id.tvFeedBack)!!.performClick()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(FeedBackActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("position", -1))
        val options = started.getParcelableArrayListExtra<OptionsPickerInfo>("options")!!
        // The options handed on carry every list entry, not just the tapped one, which is why
        // their count equals the adapter's.
        assertEquals(list.adapter!!.itemCount, options.size)
        assertEquals("公积金查询", options[1].pickerViewText)
        assertEquals(103, options[1].id)

        // the tab host detaches the tab's fragment and attaches it again as the user switches tabs
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals("反馈", fragment.requireView().findViewById<TextView>(R.id.titleName)!!.text)
    }

    @Test
    fun feedbackWithPhotos() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Position -1 leaves no scene chosen at first; the next test passes 0 and finds the first
        // scene already shown.
        val intent = Intent(app, FeedBackActivity::class.java).putParcelableArrayListExtra("options", scenes()).putExtra("position", -1)
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java, intent).setup().get()
        assertEquals("反馈建议", activity.find<TextView>(R.id.titleName).text)
        activity.find<View>(R.id.clSceneOptions).performClick()
        choose("社保查询")
        assertEquals("社保查询", activity.find<TextView>(R.id.tvSceneOptions).text)
        activity.find<EditText>(R.id.etFeedback).setText("自助机不能打印社保清单")
        // The counter reads 11 because the text above has 11 characters, out of a limit of 200.
        assertEquals("11/200字", activity.find<TextView>(R.id.tvTextNumber).text)

        // Two photos from the album (the picker hands its result back), one previewed, one removed.
        val photos = activity.find<RecyclerView>(R.id.recyclerView)
        // Called before every tap that can reach PictureSelector; otherwise the guard could
        // swallow the tap and no picker would start.
        nextPickerTap()
        // With no photos yet, the first tile starts the picker for a result, which the shadow
        // records as nextStartedActivityForResult.
        photos.laidOut().getChildAt(0).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // receiveResult delivers RESULT_OK with the two LocalMedia that putIntentResult packs into
        // the intent, as if the user had chosen them.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(photo("a.jpg"), photo("b.jpg"))))
        // Three items: the two photos plus the tile that starts the picker.
        assertEquals(3, photos.adapter!!.itemCount)
        nextPickerTap()
        // With photos in place the first tile is a photo, so tapping it starts a preview screen
        // instead of the picker.
        photos.laidOut().getChildAt(0).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.contains("Preview"))
        // Deleting the second tile leaves one photo and the add tile, so the submitted complaint
        // must carry exactly one image row.
        photos.getChildAt(1).findViewById<View>(R.id.iv_del)!!.performClick()
        assertEquals(2, photos.adapter!!.itemCount)

        activity.find<View>(R.id.btnSubmit).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.tvResult)?.text == "感谢你提交宝贵的反馈建议" }
        val complaint = backend.store.table("complaint").last()
        assertEquals("自助机不能打印社保清单", complaint["description"])
        // 2 is the id of the chosen scene in scenes() (name, index, id), not its index.
        assertEquals(2, complaint["app_id"])
        assertEquals(1, backend.store.table("complaintimg").count { it["complaint_id"] == complaint["id"] })
        // The button on the result view closes the screen.
        activity.find<View>(R.id.Btn).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackRefusesEmptyLongTextAndAnExpiredSession() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Position 0 preselects the first scene, so the scene check cannot be what refuses the
        // submits below.
        val intent = Intent(app, FeedBackActivity::class.java).putParcelableArrayListExtra("options", scenes()).putExtra("position", 0)
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java, intent).setup().get()
        assertEquals("市民中心办事", activity.find<TextView>(R.id.tvSceneOptions).text)
        // Empty text is refused before anything is sent.
        activity.find<View>(R.id.btnSubmit).performClick()
        assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast())
        // 201 characters, one over the 200 limit, are refused locally with a toast.
        activity.find<EditText>(R.id.etFeedback).setText("长".repeat(201))
        activity.find<View>(R.id.btnSubmit).performClick()
        assertEquals("反馈最多字数200字！", ShadowToast.getTextOfLatestToast())

        // Counted before both failed submits, so the final check covers the network failure and
        // the expired session together.
        val stored = backend.store.table("complaint").size
        activity.find<EditText>(R.id.etFeedback).setText("窗口排队太久")
        // The insert request fails while inside offline, and the screen must report a network
        // error.
        offline("/api/complaintapi/complaint/insert") {
            activity.find<View>(R.id.btnSubmit).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "服务器出错,请检查网络" }
        }
        // The loading dialog is dismissed after the failure rather than left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Only the backend forgets the session; the cached token stays, so the next submit sends a
        // token the server refuses.
        backend.store.logout(CacheUtils.getString("accessToken"))
        activity.find<View>(R.id.btnSubmit).performClick()
        // The latest dialog right after the click is this submit's loading dialog, kept to check
        // that it closes.
        val loading = ShadowDialog.getLatestDialog()
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录已过期" }
        assertFalse(loading.isShowing)
        // Neither failed submit may have added a complaint row, and no result view may have
        // replaced the form.
        assertEquals(stored, backend.store.table("complaint").size)
        assertEquals(null, activity.findViewById<View>(R.id.tvResult))
    }

    @Test
    fun evaluateASceneWithStars() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, CommentActivity::class.java).putParcelableArrayListExtra("options", scenes())
        val activity = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()
        assertEquals("场景评价", activity.find<TextView>(R.id.titleName).text)
        activity.find<View>(R.id.clSceneOptions).performClick()
        choose("社保查询")
        // Four stars give the label checked next; one star gives a different one in the next test.
        tapStar(activity.find(R.id.mRatingBar), 4)
        assertEquals("好", activity.find<TextView>(R.id.tvRatingShow).text)
        activity.find<EditText>(R.id.etContent).setText("查询很快")
        offline("/api/app/addviewmessage") {
            activity.find<View>(R.id.btnSubmit).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "服务器出错,请检查网络" }
        }
        // A failed send leaves the form in place, so the same screen can send again.
        assertEquals(null, activity.findViewById<View>(R.id.tvResult))
        activity.find<View>(R.id.btnSubmit).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.tvResult)?.text == "感谢你提交宝贵的评价建议" }
        val rating = backend.store.table("viewmessage").last()
        // This table stores the scene id as the string "2" and the star count as a number.
        assertEquals("2", rating["app_id"])
        assertEquals(4, rating["service_manner"])
        assertEquals("查询很快", rating["message_des"])
    }

    @Test
    fun evaluationNeedsTextStarsAndAScene() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, CommentActivity::class.java).putParcelableArrayListExtra("options", scenes())
        val activity = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()
        // The checks run in this order: text, then stars, then scene; each toast appears only once
        // the earlier fields are filled.
        activity.find<View>(R.id.btnSubmit).performClick()
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast())
        activity.find<EditText>(R.id.etContent).setText("一般")
        activity.find<View>(R.id.btnSubmit).performClick()
        assertEquals("请打分", ShadowToast.getTextOfLatestToast())
        tapStar(activity.find(R.id.mRatingBar), 1)
        assertEquals("非常差", activity.find<TextView>(R.id.tvRatingShow).text)
        activity.find<View>(R.id.btnSubmit).performClick()
        assertEquals("选择评价场景！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun consultationIsSent() {
        signIn()
        val activity = Robolectric.buildActivity(InquiryActivity::class.java).setup().get()
        assertEquals("咨询业务", activity.find<TextView>(R.id.titleName).text)
        activity.find<View>(R.id.btnSubmit).performClick()
        // The consultation screen shows the same empty-text message as the evaluation screen.
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast())
        activity.find<EditText>(R.id.etContent).setText("办理居住证需要哪些材料？")
        offline("/api/complaintapi/Consulting/addconsult") {
            activity.find<View>(R.id.btnSubmit).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "服务器出错,请检查网络" }
        }
        assertEquals(null, activity.findViewById<View>(R.id.tvResult))
        activity.find<View>(R.id.btnSubmit).performClick()
        val loading = ShadowDialog.getLatestDialog()
        // The loading dialog shows as soon as the button is tapped, before any answer arrives.
        assertTrue(loading.isShowing)
        waitUntil { activity.findViewById<TextView>(R.id.tvResult)?.text == "咨询业务内容已提交" }
        waitUntil { !loading.isShowing }
        val consult = backend.store.table("consult").last()
        assertEquals("办理居住证需要哪些材料？", consult["consult"])
        assertEquals("13800000001", consult["phone"])
    }

    @Test
    fun consultationRefusedForAnExpiredSession() {
        signIn()
        // Logging out before the screen opens means the very first submit already carries a
        // refused token.
        backend.store.logout(CacheUtils.getString("accessToken"))
        val activity = Robolectric.buildActivity(InquiryActivity::class.java).setup().get()
        activity.find<EditText>(R.id.etContent).setText("办理居住证需要哪些材料？")
        activity.find<View>(R.id.btnSubmit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录已过期" }
        assertEquals(null, activity.findViewById<View>(R.id.tvResult))
    }

    @Test
    fun scenesTheirRatingsAndRatingOne() {
        signIn()
        val activity = Robolectric.buildActivity(AppraiseActivity::class.java).setup().get()
        assertEquals("场景评价", activity.find<TextView>(R.id.titleName).text)
        val scenes = activity.find<RecyclerView>(R.id.recyclerView)
        waitUntil { (scenes.adapter?.itemCount ?: 0) > 0 }
        // The backend offers six scenes.
        assertEquals(6, scenes.adapter!!.itemCount)
        val first = scenes.laidOut().getChildAt(0)
        assertEquals("市民中心办事", first.findViewById<TextView>(R.id.titleName)!!.text)
        // The rating button of a row switches this same activity to that scene's rating list.
        first.findViewById<View>(R.id.tvAppraise)!!.performClick()

        // The title carries the number of ratings, which matches the rows in rvRaise.
        waitUntil { activity.find<TextView>(R.id.titleName).text == "评价列表(3)" }
        assertEquals("市民中心办事", activity.find<TextView>(R.id.tvTitle).text)
        assertEquals(3, activity.find<RecyclerView>(R.id.rvRaise).adapter!!.itemCount)
        // btnP moves on to the rating form, still inside the same activity.
        activity.find<View>(R.id.btnP).performClick()

        waitUntil { activity.find<TextView>(R.id.titleName).text == "评价" }
        activity.find<EditText>(R.id.etContent).setText("材料一次说清，好评")
        // Nine characters, the comma included, out of 500.
        assertEquals("9/500", activity.find<TextView>(R.id.tvTextNumber).text)
        tapStar(activity.find(R.id.mRatingBar), 5)
        // Tapped twice before the answer: the second answer finds the success screen on show.
        val submit = activity.find<View>(R.id.btnP)
        submit.performClick()
        submit.performClick()
        waitUntil { activity.find<TextView>(R.id.titleName).text == "提交成功" }
        // Runs any work left by the second answer, so the toast read below is the last one shown.
        settle()
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val rating = backend.store.table("viewmessage").last()
        // The first scene in the list has the id "1".
        assertEquals("1", rating["app_id"])
        assertEquals(5, rating["service_manner"])
    }

    @Test
    fun ratingASceneRefusesEmptyTextNoStarsAndAnExpiredSession() {
        signIn()
        val activity = Robolectric.buildActivity(AppraiseActivity::class.java).setup().get()
        val scenes = activity.find<RecyclerView>(R.id.recyclerView)
        waitUntil { (scenes.adapter?.itemCount ?: 0) > 0 }
        // The fifth scene (index 4) has a single rating, as the title awaited next shows.
        scenes.laidOut().getChildAt(4).findViewById<View>(R.id.tvAppraise)!!.performClick()
        waitUntil { activity.find<TextView>(R.id.titleName).text == "评价列表(1)" }
        activity.find<View>(R.id.btnP).performClick()
        waitUntil { activity.find<TextView>(R.id.titleName).text == "评价" }

        activity.find<View>(R.id.btnP).performClick()
        assertEquals("你还未填写任何内容", ShadowToast.getTextOfLatestToast())
        activity.find<EditText>(R.id.etContent).setText("还行")
        activity.find<View>(R.id.btnP).performClick()
        assertEquals("请打分", ShadowToast.getTextOfLatestToast())

        // Logged out after the text is filled but before the star tap, so only the server can
        // refuse this submit.
        backend.store.logout(CacheUtils.getString("accessToken"))
        tapStar(activity.find(R.id.mRatingBar), 3)
        activity.find<View>(R.id.btnP).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录已过期" }
        // After the refusal the screen stays on the rating form.
        assertEquals("评价", activity.find<TextView>(R.id.titleName).text)
    }
}
