package com.melvira.www

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
import com.cytedor.train.qrcode.ui.ScanQRCodeActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.approve.AuthenticationActivity
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.base.WebBaseVideoActivity
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.function.registerloginnew.noPhoneLogin.NoPhoneLoginNewActivity
import com.melvira.www.main.MainActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.jkcode.view.jkCodeFragment
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.WechatMiniUtil
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebPageTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The X5 WebView of a web screen, and the system WebView it runs on here. */
    private fun x5(activity: Activity) = activity.find<com.tencent.smtt.sdk.WebView>(R.id.tvContent)
    private fun page(activity: Activity) = shadowOf(x5(activity).view as android.webkit.WebView)

    /** Opens a service page as the app does: ActivityIntel.gotoWebView, the session parameters in the URL. */
    private fun openPage(url: String, title: String, appid: Int = -1, share: String = ""): WebBaseActivity {
        ActivityIntel.gotoWebView(app, url + Variable.getParameter(), title, share, appid)
        return Robolectric.buildActivity(WebBaseActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .also { idle() }
    }

    /** Calls the page's cityApp bridge as its JavaScript does: from a thread of the WebView, not the UI thread. */
    private fun fromPage(call: () -> Unit) {
        thread { call() }.join()
        idle()
    }

    private fun js(activity: Activity) = page(activity).lastLoadedUrl

    @Test
    fun servicePageLoadsWithTheSessionAndHandsOnLinks() {
        val token = signIn()
        val activity = openPage("https://portal.example/service/house", "住房保障")
        assertEquals("住房保障", activity.find<android.widget.TextView>(R.id.titleName).text)
        assertTrue(js(activity).startsWith("https://portal.example/service/house?token=$token&"))
        assertEquals(activity, page(activity).getJavascriptInterface("cityApp"))

        val client = x5(activity).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(x5(activity), "tel:0791-12345"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0791-12345", dial.dataString)
        for (app in listOf("alipays://platformapi/startapp?appId=20000067", "weixin://wap/pay?prepayid=wx2024")) {
            assertTrue(client.shouldOverrideUrlLoading(x5(activity), app))
            val other = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, other.action)
            assertEquals(app, other.dataString)
        }

        var answered = ""
        val confirm = object : JsResult {
            override fun confirm() { answered = "confirm" }
            override fun cancel() { answered = "cancel" }
        }
        // Not swallowed: the WebView asks the user and answers the page.
        assertFalse(x5(activity).webChromeClient.onJsConfirm(x5(activity), "https://portal.example", "确定提交吗？", confirm))
        assertEquals(MIXED_CONTENT_COMPATIBILITY_MODE, (x5(activity).view as android.webkit.WebView).settings.mixedContentMode)
        // A page's location request asks the user first
        val allowed = mutableListOf<Boolean>()
        x5(activity).webChromeClient.onGeolocationPermissionsShowPrompt("https://portal.example") { _, allow, _ -> allowed += allow }
        assertEquals(emptyList<Boolean>(), allowed)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf(false), allowed)

        page(activity).setCanGoBack(true)
        activity.find<View>(R.id.ivBack).performClick()
        assertEquals(1, page(activity).goBackInvocations)
        assertFalse(activity.isFinishing)
        page(activity).setCanGoBack(false)
        activity.find<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFileInputOpensThePicturePicker() {
        signIn()
        val activity = openPage("https://portal.example/service/upload", "材料上传")
        var chosen: Array<Uri>? = emptyArray()
        val callback = ValueCallback<Array<Uri>> { chosen = it }
        x5(activity).webChromeClient.onShowFileChooser(x5(activity), callback, null)
        idle(200)
        val sheet = shadowOf(app).latestPopupWindow.contentView
        // PictureSelector ignores a call within 800 ms of its last one (a static of the process, living on between
        // tests here): forgotten as at an app start
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        sheet.findViewById<View>(R.id.tv_pick_photo_phone)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(app.cacheDir, "id.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // the album's picture as PictureSelector hands it on (Android 10 and up: a content uri, and the compressed file)
        val media = LocalMedia().apply { path = "content://media/external/images/media/57"; compressPath = file.path }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        assertEquals(listOf(Uri.parse("content://media/external/images/media/57")), chosen!!.toList())

        // the sheet closed without a choice answers the page with nothing
        x5(activity).webChromeClient.onShowFileChooser(x5(activity), callback, null)
        idle(200)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.rlAll)!!.performClick()
        assertNull(chosen)
    }

    @Test
    fun bridgeDialsSavesAnImageAndClosesThePage() {
        signIn()
        val activity = openPage("https://portal.example/service/hotline", "12345热线")
        fromPage { activity.callPhone("tel:12345") }
        assertEquals("tel:12345", shadowOf(activity).nextStartedActivity.dataString)

        fromPage { activity.getImage(backend.url() + "/api/ncapi/apiSms/sendImgCode") }
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片保存成功" }
        fromPage { activity.getImage(backend.url() + "/no/such/picture.png") }
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片保存失败" }
        assertTrue(shadowOf(app.contentResolver).insertStatements.any {
            it.uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) })

        fromPage { activity.authUser("close") }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        val other = openPage("https://portal.example/service/notice", "通知")
        fromPage { other.finishPage() }
        assertTrue(other.isFinishing)
    }

    @Test
    fun bridgeAnswersLoginScanAndFaceCheckBackToThePage() {
        val token = signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = openPage("https://portal.example/service/gjj", "公积金", appid = 7)

        // "1": the real-name approval; "2": the login screen, whose success the page gets as loginBack
        fromPage { activity.callLogin("1") }
        assertEquals(ApproveIdCardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        fromPage { activity.callLogin("2") }
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(10, login.getIntExtra("current", 0))
        // LoginActivity posts this once logged in
        EventBus.getDefault().post(MainActivity.TabEvent().apply { current = 10 })
        idle()
        assertTrue(js(activity).startsWith("javascript: loginBack("))
        assertTrue(js(activity).contains("\"token\": \"$token\""))
        assertTrue(js(activity).contains("\"logintype\": \"2\""))

        fromPage { activity.CallQRcode() }
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanQRCodeActivity::class.java.name, scan.intent.component!!.className)
        assertTrue(scan.intent.getBooleanExtra("webEnter", false))
        shadowOf(activity).receiveResult(scan.intent, 11, Intent().putExtra("result", "NO.\"42\"\n%22"))
        idle()
        assertTrue(js(activity).startsWith("javascript: CallBackQRcode("))
        assertTrue(js(activity).contains("\"appid\":\"7\""))
        // one line of script, and %22 stays text once the javascript: address is decoded
        assertTrue(js(activity).contains("\"qrcode\":\"NO.\\\"42\\\"\\n%2522\""))

        // face re-verification: the face licence stays refused here, so its screen's answer is handed back
        fromPage { activity.authUser("token-of-the-page") }
        val auth = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthenticationActivity::class.java.name, auth.intent.component!!.className)
        shadowOf(activity).receiveResult(auth.intent, 12, Intent().putExtra("isAuth", "1"))
        idle()
        assertTrue(js(activity).startsWith("javascript: CallBackAuthUser("))
        assertTrue(js(activity).contains("\"isAuth\":\"1\""))
    }

    @Test
    fun bridgeLogsInWithTheSocialSecurityCard() {
        val activity = openPage("https://portal.example/api/ncapi/api/social/cardpage", "社保卡登录")
        fromPage { activity.getSocialCode("used-or-unknown") }
        waitUntil { ShadowToast.getTextOfLatestToast() == "社保卡授权码无效" }

        backend.store.insert("socialcode", mutableMapOf<String, Any>("code" to "card-without-phone", "idCard" to "360102199202020036"))
        fromPage { activity.getSocialCode("card-without-phone") }
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(NoPhoneLoginNewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        backend.store.insert("socialcode", mutableMapOf<String, Any>("code" to "card-1", "idCard" to "360102199001010018"))
        fromPage { activity.getSocialCode("card-1") }
        waitUntil { CacheUtils.getString("telephone") == "13800000001" }
        assertEquals("张三", backend.store.byToken(CacheUtils.getString("accessToken")).name)
        assertEquals("360102199001010018", CacheUtils.getString("idCard"))
    }

    @Test
    fun videoPageLoadsAndGoesFullScreen() {
        signIn()
        ActivityIntel.gotoWebVideoView(app, "https://hezhibo.migucloud.com/watch/vW-K7rWkozE", "场景直播", "")
        val activity = Robolectric.buildActivity(WebBaseVideoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        assertEquals("场景直播", activity.find<android.widget.TextView>(R.id.titleName).text)
        assertEquals("https://hezhibo.migucloud.com/watch/vW-K7rWkozE", js(activity))
        assertEquals(activity, page(activity).getJavascriptInterface("cityApp"))

        val chrome = x5(activity).webChromeClient
        var hidden = false
        val player = View(activity)
        chrome.onShowCustomView(player, IX5WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.VISIBLE, activity.find<View>(R.id.fl_video).visibility)
        assertEquals(activity.find<android.view.ViewGroup>(R.id.fl_video), player.parent)
        chrome.onHideCustomView()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(View.GONE, activity.find<View>(R.id.fl_video).visibility)
        assertTrue(hidden)
        assertFalse(chrome.onJsConfirm(x5(activity), "https://hezhibo.migucloud.com", "离开直播？", null))
        val allowed = mutableListOf<Boolean>()
        chrome.onGeolocationPermissionsShowPrompt("https://hezhibo.migucloud.com") { _, allow, _ -> allowed += allow }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(true), allowed)
    }

    /** A page opened with share (as the service lists open them) shows the share button; its sheet hands the link on. */
    @Test
    fun shareSheetHandsThePageOn() {
        signIn()
        assertEquals(View.GONE, openPage("https://portal.example/service/notice", "通知").find<View>(R.id.ivRight).visibility)
        val activity = openPage("https://portal.example/service/travel", "旅游一卡通", share = "share")
        val share = activity.find<View>(R.id.ivRight)
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()
        idle(200)
        val sheet = shadowOf(app).latestPopupWindow
        assertTrue(sheet.isShowing)
        sheet.contentView.findViewById<View>(R.id.ll_wechat)!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://portal.example/service/travel?token="))
        idle(400)
        assertFalse(sheet.isShowing)
    }

    /** WeChat is an outside app: the SDK is called, and without WeChat on the phone nothing opens. */
    @Test
    fun miniProgramsNeedWeChat() {
        signIn()
        val activity = openPage("https://portal.example/service/fitness", "健身")
        WechatMiniUtil.onWechatMiniHealth(activity)
        WechatMiniUtil.onWechatMini(activity, com.melvira.www.main.user.bean.QrInfo("r1", "企业认证"))
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    /**
     * The main screen registers with the network monitor when it is created (its home tab, shown when it starts, is
     * issue 9's and does not inflate in this branch, so the main screen is only created here).
     */
    @Test
    fun networkDropShowsTheOfflineViewAndItsReturnReloads() {
        signIn()
        Robolectric.buildActivity(NewMainActivity::class.java).create()
        val web = openPage("https://portal.example/service/house", "住房保障")
        ActivityIntel.gotoWebVideoView(app, "https://hezhibo.migucloud.com/watch/vW-K7rWkozE", "场景直播", "")
        val video = Robolectric.buildActivity(WebBaseVideoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()

        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = cm.activeNetwork ?: ShadowNetwork.newInstance(1)
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(wifi) }
        idle()
        assertEquals(View.VISIBLE, web.find<View>(R.id.emptyNet).visibility)
        assertEquals(View.VISIBLE, video.find<View>(R.id.emptyNet).visibility)

        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(wifi, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(wifi, caps) }
        idle()
        assertEquals(View.GONE, web.find<View>(R.id.emptyNet).visibility)
        assertEquals(View.GONE, video.find<View>(R.id.emptyNet).visibility)
        assertEquals(1, page(web).reloadInvocations)
        assertEquals(1, page(video).reloadInvocations)
    }

    /**
     * The health-code tab of the main screen (its tabs are issue 8's; the main screen's home tab does not inflate in
     * this branch), shown here in a plain activity as the main screen shows it.
     */
    @Test
    fun healthCodePageFollowsTheSession() {
        val token = signIn()
        val main = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val code = jkCodeFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, code).commitNow()
        idle()
        assertEquals("昌通码", code.requireView().findViewById<android.widget.TextView>(R.id.titleName)!!.text)
        val web = shadowOf(code.requireView().findViewById<com.tencent.smtt.sdk.WebView>(R.id.tvContent)!!.view as android.webkit.WebView)
        assertTrue(web.lastLoadedUrl.startsWith("https://portal.healthapp.example/cbgw/health-code/#/?token=$token&"))

        val other = signIn("13800000002")
        EventBus.getDefault().post(MainActivity.RefreshEvent().apply { current = jkCodeFragment.REFRESH })
        idle()
        assertTrue(web.lastLoadedUrl.contains("?token=$other&"))

        EventBus.getDefault().post(MainActivity.RefreshEvent().apply { current = jkCodeFragment.CLEAR })
        idle()
        assertTrue(web.wasClearCacheCalled())
    }

    /** Shows [text] as a QR code to the scanner's camera (the preview frame's luminance plane). */
    private fun showCode(scan: ScanQRCodeActivity, text: String) {
        val view = scan.find<View>(R.id.zxingView)
        val camera = cn.bingoogolapple.qrcode.core.QRCodeView::class.java.getDeclaredField("camera")
            .apply { isAccessible = true }.get(view) as Camera
        val size = camera.parameters.previewSize
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
            mapOf(com.google.zxing.EncodeHintType.CHARACTER_SET to "UTF-8"))
        val frame = ByteArray(size.width * size.height * 3 / 2) { 255.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) if (matrix[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
    }

    @Test
    fun scannedCodeOpensAsAPage() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })

        val scan = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()
        showCode(scan, "https://portal.example/notice/42")
        waitUntil { shadowOf(scan).peekNextStartedActivity() != null }
        val page = Robolectric.buildActivity(WebBaseActivity::class.java, shadowOf(scan).nextStartedActivity).setup().get()
        idle()
        assertEquals("https://portal.example/notice/42", js(page))

        val again = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()
        showCode(again, "窗口号 A12")
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        val text = Robolectric.buildActivity(WebBaseActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        idle()
        assertEquals("窗口号 A12", page(text).lastLoadDataWithBaseURL.data)
    }
}
