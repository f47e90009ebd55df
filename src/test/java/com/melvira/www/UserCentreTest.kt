/*
 * Robolectric tests that drive the "me" tab of the main screen, and the screens it opens, against
 * the stub backend. A test signs in through the base class when it needs a session, builds the
 * main screen with me(), taps views by id, and reads what the tap started from the shadow
 * application's queue of started activities. It then reopens that screen with opened(), so the
 * screen runs from the same intent. The app and the tests share state through CacheUtils keys and
 * backend.store tables: tests write rows or keys to steer the app, then assert on both. Order
 * matters, because nextStartedActivity removes the intent it returns.
 */
package com.melvira.www

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.makeramen.roundedimageview.RoundedDrawable
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.account.AccountSecurityActivity
import com.melvira.www.function.changePwd.PwdManageActivity
import com.melvira.www.function.company.CompanyInfoActivity
import com.melvira.www.function.message.MessageCenterActivity
import com.melvira.www.function.message.MessageCenterDetailActivity
import com.melvira.www.function.message.adapter.MessageCenterAdapter
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.setting.SettingActivity
import com.melvira.www.function.userinfo.UserInfoActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.user.ConversationActivity
import com.melvira.www.main.user.carCard.CarCardActivity
import com.melvira.www.main.user.carCard.CarCardDialogActivity
import com.melvira.www.main.user.view.UserFragment
import com.melvira.www.modules.qrcode.MyQrcodeActivity
import com.melvira.www.util.CacheUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UserCentreTest : AppTest() {
    /**
     * A getter, so each use reads the application of the running test rather than keeping one
     * reference.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The main screen with the "me" tab tapped. */
    private fun me(): ActivityController<NewMainActivity> {
        // setup() takes the activity through create, start and resume, so the tabs exist before
        // the click.
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        main.get().find<View>(R.id.tab_5).performClick()
        // Lets the tab switch finish on the main looper before the fragment is looked up.
        idle()
        // Drops whatever the setup and the tab switch started, so a test's later reads of
        // nextStartedActivity see only the screens its own taps start.
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    /**
     * The first fragment that is a UserFragment; first throws if the tab never attached one, so a
     * failed tab switch fails the test here rather than on a later find.
     */
    private fun meView(main: NewMainActivity): View =
        main.supportFragmentManager.fragments.first { it is UserFragment }.requireView()

    /**
     * Lets activity-based assertions use the same view helpers through the window's decor view.
     */
    private fun Activity.tap(id: Int) = window.decorView.tap(id)

    private fun Activity.text(id: Int) = window.decorView.text(id)

    /** The screen the last tap started, checked to be [cls], opened as the system would open it. */
    private fun <T : Activity> opened(cls: Class<T>): ActivityController<T> {
        // Removes and returns the oldest queued start, so two calls for one tap fail on the
        // second; a tap that started nothing fails at the component check.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The screen is built from the very intent the app sent, so its extras and data reach it
        // as they would on a real start.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** A key of the plate keyboard, by its text. */
    private fun ViewGroup.key(text: String): View {
        // Depth-first search in child order: the first matching key wins.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // isShown skips keys with the same label on a keyboard page that is hidden, so a click
            // never lands on an invisible key.
            if (child is TextView && child.text == text && child.isShown) return child
            // A subtree without the key throws, and runCatching swallows that so the search goes
            // on with the next sibling; a match returns from key itself through the non-local
            // return.
            if (child is ViewGroup) runCatching { return child.key(text) }
        }
        // Reached only when no child or subtree holds a shown key with this text; the message
        // names the missing key.
        throw NoSuchElementException(text)
    }

    /** WeChat installed, with its signing certificate (the WeChat SDK checks it before it hands anything over). */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        // Any fixed byte values will do; the same ones are installed in every test that calls
        // this.
        signatures = arrayOf(Signature(ByteArray(64) { (it * 7).toByte() }))
    })

    /** A new account with the given real name and ID number, signed in. */
    private fun signInNew(phone: String, name: String, idCard: String, vararg plates: String): String {
        // The password is a dummy; apply fills in the account object that register returns.
        backend.store.register(phone, "x").apply {
            this.name = name
            this.nickname = name
            this.idCard = idCard
            // carList is set only when plates are passed, so an account without plates has no such
            // key rather than an empty list.
            if (plates.isNotEmpty()) extra["carList"] = plates.toList()
        }
        // The session token of the new account, as signIn returns it.
        return signIn(phone)
    }

    // ---- job 1: profile summary, pull to refresh, login from the head ----

    @Test
    fun profileSummaryFromTheCacheAndPullToRefreshReloadsIt() {
        signIn()
        val main = me().get()
        val me = meView(main)
        // The masked ID number and the approval text come from the cached profile of the default
        // account.
        assertEquals("张三", me.text(R.id.tvHead))
        assertEquals("360102********0018", me.text(R.id.tvArea))
        assertEquals(main.getString(R.string.approve_true), me.text(R.id.tvApprove))
        // The QR code entry is visible for this approved account; compare the unapproved account
        // in entriesOpenTheirScreens.
        assertEquals(View.VISIBLE, me.find<View>(R.id.tv_qrcode).visibility)

        // Blanking the cached name makes the wait below prove that the refresh wrote the name
        // again, rather than finding the old value.
        CacheUtils.putString(app, "userName", "")
        Thread.sleep(600) // the pull comes after the click throttle of the sign-in's own return to home
        me.find<SmartRefreshLayout>(R.id.mySwipe).autoRefresh()
        // Lets the refresh's delayed work run before polling the cache.
        idle(3000)
        waitUntil { CacheUtils.getString("userName") == "张三" }
        // The refresh ends by starting the home screen; the bitwise and checks that CLEAR_TOP is
        // among its flags.
        val home = shadowOf(app).nextStartedActivity
        assertEquals(NewMainActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun leavingWhileThePullToRefreshWaitsIsQuiet() {
        signIn()
        val main = me()
        meView(main.get()).find<SmartRefreshLayout>(R.id.mySwipe).autoRefresh()
        idle(1000)
        // Tears the screen down while the refresh is still pending.
        main.pause().stop().destroy()
        // Runs the pending callbacks after destruction; the test has no assertion and passes if
        // nothing throws.
        idle(3000)
    }

    @Test
    fun loggedOutHeadOpensLoginAndAnExpiredTokenIsToldOnRefresh() {
        // No signIn: the tab shows the logged-out head.
        val main = me()
        val me = meView(main.get())
        assertEquals("注册/登录", me.text(R.id.tvHead))
        me.tap(R.id.tvHead)
        assertEquals(RegisterLoginNewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // A token the backend does not know, put straight into the cache.
        CacheUtils.putString(app, "accessToken", "expired")
        // Takes the screen through pause and resume so the tab runs again with the bad token in
        // place.
        main.pause().resume()
        meView(main.get()).find<SmartRefreshLayout>(R.id.mySwipe).autoRefresh()
        idle(3000)
        waitUntil { ShadowToast.showedToast("token已过期或无效") }
    }

    // ---- job 2: my information, avatar ----

    @Test
    fun avatarFromTheAlbumIsUploadedAndSaved() {
        signIn()
        // The main screen itself is discarded; only the user-info screen it starts is used.
        meView(me().get()).tap(R.id.userInfo)
        val info = opened(UserInfoActivity::class.java).get()
        assertEquals("张三", info.text(R.id.tvName))
        assertEquals("138******0001", info.text(R.id.tvPhone))

        // Tapping the avatar opens a popup held in the activity's headimgPop field.
        info.tap(R.id.ivAvatar)
        idle(200)
        assertTrue(info.headimgPop!!.isShowing)
        info.headimgPop!!.contentView.tap(R.id.tv_pick_photo_phone)
        // The album request is kept so the result below can be delivered as that request's answer.
        val album = shadowOf(app).nextStartedActivity

        val photo = File(app.cacheDir, "picked.jpeg")
        // A real 8×8 JPEG, so the upload has bytes and the size check below compares lengths that
        // are not zero.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Both the path and the compressed path point at the same file, so whichever one the
        // screen reads, the same bytes are uploaded.
        val picked = LocalMedia().apply { path = photo.path; compressPath = photo.path }
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picked)))
        waitUntil { ShadowToast.showedToast("头像修改成功") }
        // The cache keeps the local path at once, while the backend keeps a URL.
        assertEquals(photo.path, CacheUtils.getString("user_head"))
        val stored = backend.store.table("avatar").last()
        // The last avatar row's URL is the one the account now lists as its head image.
        assertEquals(backend.store.account("13800000001").headimgurl, stored["url"])
        // The uploaded bytes are exactly the file on disk, checked by length.
        assertEquals(photo.length().toInt(), (stored["file"] as ByteArray).size)

        // a new start: the home screen caches the profile's avatar address, and the me tab's head loads it
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        // On a new start the cached head changes from the local path to the server address.
        waitUntil { CacheUtils.getString("user_head").endsWith(stored["url"] as String) }
        main.tap(R.id.tab_5)
        val head = meView(main).find<ImageView>(R.id.imageView2)
        // The head's source bitmap no longer comes from the default placeholder drawable, so the
        // downloaded image has replaced it.
        waitUntil { "ic_user_head" !in shadowOf((head.drawable as RoundedDrawable).sourceBitmap).description }
    }

    // ---- job 3: my QR code ----

    @Test
    fun myQrCodeIsShownAndSavedToTheGallery() {
        signIn()
        meView(me().get()).tap(R.id.tv_qrcode)
        val qr = opened(MyQrcodeActivity::class.java).get()
        // The code arrives asynchronously; the test waits until it is drawn as a bitmap.
        waitUntil { qr.find<ImageView>(R.id.iv_qrcode).drawable is BitmapDrawable }
        assertEquals("360102********0018", qr.text(R.id.tv_idCard))
        assertEquals("张三", qr.text(R.id.tvLogin))
        val account = backend.store.account("13800000001")
        // Drawing the code left an eidqrcode row for this user in the backend, so the code was
        // requested from there.
        assertTrue(backend.store.table("eidqrcode").any { it["userid"] == account.id })

        qr.tap(R.id.iv_save_img)
        waitUntil { ShadowToast.showedToast("保存二维码成功") }
    }

    // ---- job 4: bind my company, company information ----

    @Test
    fun companyIsBoundThroughTheMiniProgramAndShown() {
        // A fresh account, so no company is bound from an earlier test.
        signInNew("13900000041", "张三", "360102199001010018")
        // WeChat must be present before the tap; without it the tap only shows a toast (see the
        // next test).
        installWeChat()
        val main = me()
        meView(main.get()).tap(R.id.company)
        val account = backend.store.account("13900000041")
        // The tap creates a companyqr row for this user; the test waits for it before acting as
        // the mini program.
        waitUntil { backend.store.table("companyqr").any { it["userid"] == account.id } }
        // Stops the screen, as when the user has gone over to the mini program.
        main.pause().stop()

        // The mini program certifies the company of which this user is the legal person.
        backend.store.table("companyqr").first { it["userid"] == account.id }["uniscid"] = "91360102MA3AD5RX0U"
        // The success toast comes while the main screen is still stopped.
        waitUntil { ShadowToast.showedToast("个人认证成功") }
        assertEquals("true", CacheUtils.getString("isEnterprise"))

        main.restart().resume()
        // Coming back after success does not report that the certification was cancelled.
        assertFalse(ShadowToast.showedToast("您，取消了认证"))
        val me = meView(main.get())
        // The company-info entry appears only once the account is an enterprise.
        assertEquals(View.VISIBLE, me.find<View>(R.id.companyInfo).visibility)
        me.tap(R.id.companyInfo)
        val company = opened(CompanyInfoActivity::class.java).get()
        assertEquals("南昌洪都家政服务有限公司", company.text(R.id.tvEntname))
        assertEquals("91360102MA3AD5RX0U", company.text(R.id.tvUniscid))
        assertEquals("50万元人民币", company.text(R.id.tvRegcap))
    }

    @Test
    fun companyBindingNeedsWeChatAndTheLegalPerson() {
        signIn()
        val main = me()
        meView(main.get()).tap(R.id.company)
        // Without the WeChat package the tap ends with this toast and creates no row.
        assertTrue(ShadowToast.showedToast("请安装微信后再试"))

        installWeChat()
        meView(main.get()).tap(R.id.company)
        val account = backend.store.account("13800000001")
        waitUntil { backend.store.table("companyqr").any { it["userid"] == account.id } }
        // A unified social credit code that does not belong to this user's company, so the app
        // refuses the binding.
        backend.store.table("companyqr").last { it["userid"] == account.id }["uniscid"] = "91360102MA38K2Q71X"
        waitUntil { ShadowToast.showedToast("认证失败，您不是法人") }
        // The flag is written as the string "false", not left empty.
        assertEquals("false", CacheUtils.getString("isEnterprise"))
    }

    // ---- job 5: car plates ----

    @Test
    fun plateIsAddedThenOneIsUnbound() {
        signInNew("13900000051", "王五", "11010519491231002X", "赣A12345")
        // The evaluation_product entry opens the car-plate list.
        meView(me().get()).tap(R.id.evaluation_product)
        val cars = opened(CarCardActivity::class.java).get()
        val list = cars.find<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)

        cars.tap(R.id.Btn)
        val dialog = opened(CarCardDialogActivity::class.java).get()
        val keyboard = dialog.find<ViewGroup>(R.id.activity_lpv1)
        // Province, letter, then five digits: a seven-character plate.
        for (k in listOf("赣", "B", "5", "4", "3", "2", "1")) keyboard.key(k).performClick()
        dialog.tap(R.id.submit)
        // The dialog finishes itself once the backend accepts the plate.
        waitUntil { dialog.isFinishing }
        assertTrue(ShadowToast.showedToast("绑定成功"))
        val account = backend.store.account("13900000051")
        // The new plate is appended after the existing one in the account's list.
        assertEquals(listOf("赣A12345", "赣B54321"), account.extra["carList"])
        // The list on the car screen updates without being reopened.
        assertEquals(2, list.adapter!!.itemCount)

        // Gives the RecyclerView time to lay out, so a holder exists for position 0.
        idle(100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.tap(R.id.deleteCar)
        ShadowDialog.getLatestDialog().find<View>(R.id.btnPositive).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        // Unbinding removes the first plate on the server, and the CacheUtils copy of carList
        // matches.
        assertEquals(listOf("赣B54321"), account.extra["carList"])
        assertEquals(arrayListOf("赣B54321"), CacheUtils.getArraylist(app, "carList"))
    }

    @Test
    fun platesAreCheckedAndKeptWhenTheServerRefuses() {
        val token = signInNew("13900000052", "王五", "11010519491231002X", "赣A12345", "赣B54321")
        meView(me().get()).tap(R.id.evaluation_product)
        val cars = opened(CarCardActivity::class.java).get()
        cars.tap(R.id.Btn)
        val dialog = opened(CarCardDialogActivity::class.java).get()
        // An empty submit is refused before any request, with the "enter a plate" toast.
        dialog.tap(R.id.submit)
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast())
        val keyboard = dialog.find<ViewGroup>(R.id.activity_lpv1)
        // Six characters, one short of a plate, so the format check refuses it.
        for (k in listOf("赣", "C", "1", "2", "3", "4")) keyboard.key(k).performClick()
        dialog.tap(R.id.submit)
        assertEquals("请输入正确车牌号", ShadowToast.getTextOfLatestToast())

        // Ends the session on the server side only, while the app still holds the token.
        backend.store.logout(token)
        // Clears the queue, so the login screen read below is the one this refusal starts.
        shadowOf(app).clearNextStartedActivities()
        // The seventh key makes the plate valid, so it gets past the local check to the server.
        keyboard.key("5").performClick()
        dialog.tap(R.id.submit)
        waitUntil { ShadowToast.showedToast("绑定失败，请重试") }
        // After the refusal the dialog still holds the two original plates.
        assertEquals(listOf("赣A12345", "赣B54321"), dialog.carCardNumbers)
        assertEquals(RegisterLoginNewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val list = cars.find<RecyclerView>(R.id.recyclerView)
        idle(100)
        // Unbinding the second plate meets the same dead session: the login screen again, and
        // neither the list nor the cache changes.
        list.findViewHolderForAdapterPosition(1)!!.itemView.tap(R.id.deleteCar)
        ShadowDialog.getLatestDialog().find<View>(R.id.btnPositive).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(RegisterLoginNewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(arrayListOf("赣A12345", "赣B54321"), CacheUtils.getArraylist(app, "carList"))
    }

    // ---- job 6: online customer service ----

    @Test
    fun customerServiceGetsATokenAndOpensTheConversation() {
        signIn()
        val main = me().get()
        Thread.sleep(600) // a tap after the click throttle of the sign-in's own return to home
        meView(main).tap(R.id.callOnLineService)
        // The chat token is requested under the phone number as userId.
        waitUntil { backend.store.table("rongtoken").any { it["userId"] == "13800000001" } }
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val chat = shadowOf(app).nextStartedActivity
        // The conversation is opened by an ACTION_VIEW intent whose URI ends in the service's
        // target id.
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("customer_service", Uri.parse(chat.dataString).lastPathSegment)
        // Resolution goes through the manifest's intent filters, which must send that URI to
        // ConversationActivity.
        val resolved = app.packageManager.resolveActivity(chat, 0)!!
        assertEquals(ConversationActivity::class.java.name, resolved.activityInfo.name)
        val conversation = Robolectric.buildActivity(ConversationActivity::class.java, chat).setup().get()
        assertEquals("客服咨询", conversation.text(R.id.titleName))
        // With no chat server reachable in the test, the container's first child is the
        // connection-failure text.
        assertTrue(conversation.find<ViewGroup>(R.id.container).let { (it.getChildAt(0) as TextView).text == "无法连接客服服务器" })
    }

    // ---- job 7: the 12345 hotline ----

    @Test
    fun hotlineOpensTheDialer() {
        // No signIn: the hotline works while logged out.
        meView(me().get()).tap(R.id.callService)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("0791-12345", (dialog.find<TextView>(R.id.tvTitle)).text.toString())
        // The confirm button starts ACTION_DIAL, which only fills in the dialer and needs no call
        // permission.
        dialog.find<View>(R.id.btnPositive).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0791-12345", dial.dataString)
    }

    // ---- job 8: my messages ----

    @Test
    fun messagesArePagedAndATapOpensAndMarksOneRead() {
        signIn()
        meView(me().get()).tap(R.id.suggest)
        val messages = opened(MessageCenterActivity::class.java).get()
        val list = messages.find<RecyclerView>(R.id.rvMessage)
        // The first page holds ten rows.
        waitUntil { list.adapter!!.itemCount == 10 }
        messages.find<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        idle(2000)
        // Loading more brings the count to twelve, so the next page added two.
        waitUntil { list.adapter!!.itemCount == 12 }
        // The network coming back asks for the current page again: its rows come once.
        EventBus.getDefault().post(NetworkEvent("WIFI"))
        settle()
        // After the repeat request there are still twelve rows, so the current page's rows were
        // not appended twice.
        assertEquals(12, list.adapter!!.itemCount)

        idle(100)
        val first = (list.adapter as MessageCenterAdapter).data[0]
        // The adapter's data object itself is checked, and the same object flips to read below.
        assertEquals(0, first.isread)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val detail = opened(MessageCenterDetailActivity::class.java).get()
        assertEquals(first.message_title, detail.text(R.id.titleName))
        // The item is marked read in place once the read call succeeds.
        waitUntil { first.isread == 1 }
        val account = backend.store.account("13800000001")
        assertTrue(backend.store.table("messageread").any { it["userid"] == account.id && it["messageid"] == first.id })

        // Offline, a tapped message still opens and stays unread.
        val second = (list.adapter as MessageCenterAdapter).data[1]
        // Only the read call is taken offline: the detail still opens, and the item stays unread.
        offline("/api/complaintapi/message/readmessage/") {
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            opened(MessageCenterDetailActivity::class.java)
            settle()
        }
        assertEquals(0, second.isread)
        // A message gone by the time it is opened: the page says so.
        val third = (list.adapter as MessageCenterAdapter).data[2]
        // A not-found body for this one message's detail; the screen shows its message field as a
        // toast.
        val gone = mapOf("code" to 404, "success" to false, "message" to "消息不存在")
        answering("/api/exclude/listMessageBroadcastDetail/${third.id}", Backend.Handler { gone }) {
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            opened(MessageCenterDetailActivity::class.java)
            waitUntil { ShadowToast.getTextOfLatestToast() == "消息不存在" }
        }
    }

    @Test
    fun anExpiredSessionOnMyMessagesAsksForLoginAgain() {
        signIn()
        val me = meView(me().get())
        // An expired token in the cache before the entry is tapped.
        CacheUtils.putString(app, "accessToken", "expired")
        me.tap(R.id.suggest)
        opened(MessageCenterActivity::class.java)
        waitUntil { ShadowToast.showedToast("登录已过期") }
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(RegisterLoginNewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The app clears the stored token to an empty string, not to null.
        assertEquals("", CacheUtils.getString("accessToken"))
    }

    // ---- job 9: the other entries ----

    @Test
    fun entriesOpenTheirScreens() {
        // An account without real-name approval.
        signIn("13800000003")
        val me = meView(me().get())
        assertEquals(me.context.getString(R.string.approve_false), me.text(R.id.tvApprove))
        // Each entry id mapped to the screen it must start; for this unapproved account the
        // user-info entry goes to ID-card approval too.
        val entries = mapOf(
            R.id.account_security to AccountSecurityActivity::class.java,
            R.id.changePassword to PwdManageActivity::class.java,
            R.id.setting to SettingActivity::class.java,
            R.id.tvApprove to ApproveIdCardActivity::class.java,
            R.id.userInfo to ApproveIdCardActivity::class.java,
        )
        for ((id, screen) in entries) {
            me.tap(id)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
            // Each tap starts exactly one screen: the queue is empty after it.
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
