/*
 * Robolectric tests drive the search screen, the services tab, the all-services list, service
 * group screens, the video meeting list and the group fragment against the test backend. They
 * check which rows show, which activity each tap starts and what ends up in CacheUtils or the
 * backend store. Small extension helpers read row texts by view id and tap the row whose text
 * matches. started() takes the next started intent from the activity's shadow, so each assertion
 * uses up one start. Signing in, registering or logging out in the store changes where a service
 * tap leads, without a new search.
 */
package com.melvira.www

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.google.gson.JsonObject
import com.afollestad.materialdialogs.MaterialDialog
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.liveVideo.LiveVideoActivity
import com.melvira.www.function.more.MoreActivity
import com.melvira.www.function.quxian.QxServiceActivity
import com.melvira.www.function.recycler.RecyclerActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.search.SearchActivity
import com.melvira.www.main.MoreAppFragment
import com.melvira.www.main.MoreFragment
import com.melvira.www.main.NewMainActivity
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class SearchServicesTest : AppTest() {

    /** The texts of the views with [id] in the list's rows (rows without one are left out), as one line each. */
    private fun RecyclerView.texts(id: Int) =
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString()?.replace("\n", "") }

    /** The list inside a HomeTabRecyclerView(1). */
    private fun View.grid() = find<RecyclerView>(R.id.recyclerView)

    /**
     * Clicks the first laid-out row whose view with [id] shows exactly [text] once newlines are
     * dropped, matching texts(). first() throws NoSuchElementException when no child matches, so a
     * row scrolled out of layout can't be tapped.
     */
    private fun RecyclerView.tap(text: String, id: Int = R.id.tvTitle) =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id)?.text?.toString()?.replace("\n", "") == text }.performClick()

    /**
     * Robolectric removes the intent from the shadow's queue when it is read, so a second call for
     * the same tap gets null or a later start.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    /**
     * Taps the home search bar and builds SearchActivity from the exact intent that tap started,
     * so the caller's extras reach it.
     */
    private fun search(from: NewMainActivity): SearchActivity {
        from.find<View>(R.id.llSearch).performClick()
        return Robolectric.buildActivity(SearchActivity::class.java, started(from)).setup().get()
    }

    /**
     * Only an Enter key-down is dispatched, with no key-up; that single event is what starts the
     * search in these tests.
     */
    private fun enter(search: SearchActivity, text: String) {
        search.find<EditText>(R.id.etSearch).setText(text)
        search.find<EditText>(R.id.etSearch).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Signed in, so a result opens its web page directly, with no login or identity gate. 查询
     * matches four services, and opening one must leave a click row for appid 301 in the store.
     */
    @Test
    fun searchFromHomeFindsCountsAndOpensAService() {
        signIn()
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val search = search(main)
        val hot = search.find<ViewGroup>(R.id.fblHotRecord)
        // Hot words arrive asynchronously, so the first chip is read only once one exists.
        waitUntil { hot.childCount > 0 }
        assertEquals("公积金", (hot.getChildAt(0) as TextView).text)

        enter(search, "查询")
        val results = search.find<View>(R.id.tabRecycler).grid()
        // The adapter's itemCount is the number of matches; childCount would count only the rows
        // laid out so far.
        waitUntil { results.adapter?.itemCount == 4 }
        assertEquals(View.VISIBLE, search.find<View>(R.id.llAppList).visibility)
        assertEquals("社保查询", results.texts(R.id.tvTitle)[0])
        results.tap("社保查询")
        val web = started(search)
        assertEquals(WebBaseActivity::class.java.name, web.component!!.className)
        assertEquals("社保查询", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.startsWith("https://apps.urbanhub.example/hr/social-security/"))
        // The trailing & shows that appid=301 sits among further query parameters and is not a
        // prefix of a longer id.
        assertTrue(web.getStringExtra("url")!!.contains("appid=301&"))
        // The click is reported in the background, so the test waits for the row to reach the
        // store instead of checking at once.
        waitUntil { backend.store.table("appclickcount").any { it["appid"] == "301" } }

        (hot.getChildAt(0) as TextView).performClick()
        // Tapping a hot word fills the field and searches at once, and the same results grid ends
        // with the single match.
        assertEquals("公积金", search.find<EditText>(R.id.etSearch).text.toString())
        waitUntil { results.texts(R.id.tvTitle) == listOf("公积金查询") }
    }

    /**
     * Runs signed out. An empty search is refused with a toast, and an unknown term shows the
     * no-result text and hides the list. A service tap first asks for login. After a newly
     * registered user signs in, the same tap goes to ApproveIdCardActivity.
     */
    @Test
    fun searchRefusesEmptyTextShowsNoResultAndGatesTheService() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val search = search(main)
        enter(search, "")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())

        enter(search, "不存在的服务")
        waitUntil { search.find<View>(R.id.tvResultContent).visibility == View.VISIBLE }
        assertEquals(View.GONE, search.find<View>(R.id.llAppList).visibility)

        enter(search, "查询")
        val results = search.find<View>(R.id.tabRecycler).grid()
        waitUntil { results.childCount > 0 }
        results.tap("社保查询")
        assertEquals(RegisterLoginNewActivity::class.java.name, started(search).component!!.className)

        backend.store.register("13900000009", "x")
        signIn("13900000009")
        // The grid laid out before sign-in is tapped again; the gate reads the current session at
        // tap time, so no new search is needed.
        results.tap("社保查询")
        assertEquals(ApproveIdCardActivity::class.java.name, started(search).component!!.className)
    }

    /**
     * Searches 公积金, 查询 and then 公积金 again. The record keeps each text once with the newest first,
     * so the repeated 公积金 moves to the front: [公积金, 查询].
     */
    @Test
    fun searchRecordKeepsTheSearchedTextsNewestFirstUntilCleared() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val first = search(main)
        val found = first.find<View>(R.id.tabRecycler).grid()
        // Each search waits for its own count (1, 4, 1), so the next Enter is never sent before
        // the previous answer lands.
        for ((text, count) in listOf("公积金" to 1, "查询" to 4, "公积金" to 1)) {
            enter(first, text)
            waitUntil { found.adapter?.itemCount == count }
        }
        first.finish()

        // A new SearchActivity built from the first one's intent must read the record back from
        // storage, which shows the record outlives the screen.
        val search = Robolectric.buildActivity(SearchActivity::class.java, first.intent).setup().get()
        val record = search.find<ViewGroup>(R.id.fblSearchRecord)
        assertEquals(listOf("公积金", "查询"), (0 until record.childCount).map { (record.getChildAt(it) as TextView).text.toString() })
        // Child 1 is 查询; tapping a record entry fills the field and searches it.
        record.getChildAt(1).performClick()
        assertEquals("查询", search.find<EditText>(R.id.etSearch).text.toString())
        val results = search.find<View>(R.id.tabRecycler).grid()
        waitUntil { results.adapter?.itemCount == 4 }

        search.find<View>(R.id.iv_delete).performClick()
        assertEquals(0, record.childCount)
        // Clearing stores an empty JSON array under searchRecord rather than removing the key.
        assertEquals("[]", CacheUtils.getString("searchRecord"))
    }

    /**
     * A single-pointer event at (1, 1), with the current uptime as both down time and event time,
     * sent through the view's normal touch dispatch.
     */
    private fun touch(v: View, action: Int) =
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    /**
     * The search screen asks for RECORD_AUDIO as it opens. A denial shows a dialog whose positive
     * button opens this app's details page in system settings. Once the permission is granted,
     * holding the voice button shows the listening hint, and releasing it restores the idle hint.
     */
    @Test
    fun voiceSearchAsksForTheMicrophoneAndStartsTheRecognizer() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val search = search(main)
        val asked = shadowOf(search).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The result is handed to the activity by hand with the same request code and names it
        // asked with, because no system permission prompt runs here.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("在设置中打开所需权限，以正常使用语音识别功能", dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val settings = started(search)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.melvira.www", settings.data.toString())

        // Granted on the application, so the second search screen opened from the same home screen
        // finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val granted = search(main)
        val voice = granted.find<View>(R.id.ll_voice)
        touch(voice, MotionEvent.ACTION_DOWN)
        assertEquals("请您说话，正在收听", granted.find<TextView>(R.id.tv_pressHint).text)
        assertEquals(View.VISIBLE, granted.find<View>(R.id.rl_listenHint).visibility)
        // the token comes from the backend; the speech service itself can't be reached here, so nothing is heard
        runCatching { waitUntil(1500) { false } }
        assertEquals("", granted.find<EditText>(R.id.etSearch).text.toString())
        touch(voice, MotionEvent.ACTION_UP)
        assertEquals("按住说出您要查找的内容", granted.find<TextView>(R.id.tv_pressHint).text)
    }

    /**
     * single() throws unless the main screen holds exactly one MoreFragment, and requireView()
     * throws before its view exists, so call this after the services tab is shown.
     */
    private fun moreFragment(main: NewMainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<MoreFragment>().single().requireView()

    /**
     * Five groups are listed on the left, and the right grid shows the first group's header 住房保障
     * followed by its three services. Tapping 生活服务 switches the grid. Signed out, 南昌天气 and 体育场馆
     * open directly, while 社保查询 under 人力资源 leads to login.
     */
    @Test
    fun servicesTabShowsGroupsAndOpensAService() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.find<View>(R.id.tab_2).performClick()
        // findViewById with ?. lets the condition be simply false while the tab's list has not
        // been created yet.
        waitUntil { main.findViewById<RecyclerView>(R.id.rvLeft)?.childCount == 5 }
        val left = main.find<RecyclerView>(R.id.rvLeft)
        assertEquals(listOf("住房保障", "12345热线", "人力资源", "地铁出行", "生活服务"), left.texts(R.id.tvName))
        val right = moreFragment(main).find<View>(R.id.tabRecycler).grid()
        waitUntil { right.childCount > 0 }
        assertEquals(listOf("住房保障", "不动产证书查询", "基本信息查询", "公积金查询"), right.texts(R.id.tvTitle))

        left.tap("生活服务", R.id.tvName)
        waitUntil { right.texts(R.id.tvTitle).contains("南昌天气") }
        right.tap("南昌天气")
        assertEquals("南昌天气", started(main).getStringExtra("title"))
        right.tap("体育场馆")
        assertEquals(WebBaseActivity::class.java.name, started(main).component!!.className)
        left.tap("人力资源", R.id.tvName)
        waitUntil { right.texts(R.id.tvTitle).contains("社保查询") }
        right.tap("社保查询")
        assertEquals(RegisterLoginNewActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun aGroupWithoutAHeaderPictureShowsNone() {
        // 人力资源 comes without a header picture
        val path = "/api/app/exclude/listappinfogroup/1"
        // routes holds the backend's handlers by path; !! fails at once if this path has none.
        val groups = routes[path]!!
        // Passes the normal answer through, except that group index 2 (人力资源, third on the left)
        // gets an empty carousel_url.
        answering(path, Backend.Handler { r -> (groups.handle(r) as Map<*, *>).also { ((it["data"] as List<*>)[2] as JsonObject).addProperty("carousel_url", "") } }) {
            val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
            main.find<View>(R.id.tab_2).performClick()
            waitUntil { main.findViewById<RecyclerView>(R.id.rvLeft)?.childCount == 5 }
            val right = moreFragment(main).find<View>(R.id.tabRecycler).grid()
            waitUntil { right.childCount > 0 }
            // A lambda, so each call reads the header of whatever row is first at that moment,
            // before and after the group switch.
            val head = { right.getChildAt(0).find<ImageView>(R.id.ivHeadImg).drawable }
            assertNotNull(head())
            main.find<RecyclerView>(R.id.rvLeft).tap("人力资源", R.id.tvName)
            waitUntil { right.texts(R.id.tvTitle).contains("社保查询") }
            // An empty carousel_url must leave the header image with no drawable, rather than
            // keeping the previous group's picture.
            assertNull(head())
        }
    }

    @Test
    fun servicesTabReloadsWhenTheNetworkComesBack() {
        // The group list request fails while the tab opens, so the left list stays empty until a
        // NetworkEvent is posted on EventBus.
        val main = failing("/api/app/exclude/listappinfogroup/1") {
            val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
            main.find<View>(R.id.tab_2).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "服务器失败" }
            main
        }
        val left = main.find<RecyclerView>(R.id.rvLeft)
        assertEquals(0, left.childCount)
        EventBus.getDefault().post(NetworkEvent("WIFI"))
        waitUntil { left.childCount == 5 }
        val shown = left.adapter
        EventBus.getDefault().post(NetworkEvent("NET"))
        // The check uses identity (!==). A reload installs a new adapter, and this detects it even
        // though the count stays at 5, which also shows that the groups are replaced and not
        // appended.
        waitUntil { left.adapter !== shown }
        assertEquals(5, left.adapter!!.itemCount)
    }

    /**
     * MoreActivity opens titled 全部 with the full grouped list. An opened service's appid is saved
     * in recordAppInfo when the screen pauses. On resume, the services opened lead the list,
     * newest first and each once.
     */
    @Test
    fun allServicesListsGroupsAndRecordsTheServicesOpened() {
        signIn()
        val more = Robolectric.buildActivity(MoreActivity::class.java).setup()
        val list = more.get().find<View>(R.id.tabRecycler).grid()
        waitUntil { list.childCount > 0 }
        assertEquals("全部", more.get().find<TextView>(R.id.titleName).text)
        assertEquals(listOf("住房保障", "不动产证书查询", "基本信息查询", "公积金查询"), list.texts(R.id.tvTitle).take(4))
        list.tap("公积金查询")
        assertEquals("公积金查询", started(more.get()).getStringExtra("title"))
        more.pause()
        // Written on pause as a JSON array of appids; 公积金查询 is 103.
        assertEquals("[\"103\"]", CacheUtils.getString("recordAppInfo"))

        // Back on the list, the services opened lead it, newest first, each once.
        more.resume()
        // The one recent service comes first, then the usual list starting at the 住房保障 header.
        waitUntil { list.texts(R.id.tvTitle).take(2) == listOf("公积金查询", "住房保障") }
        list.tap("不动产证书查询")
        more.pause().resume()
        val recent = listOf("不动产证书查询", "公积金查询", "住房保障")
        waitUntil { list.texts(R.id.tvTitle).take(3) == recent }
        more.pause().resume()
        idle()
        // Only two services were opened, so after them come the 住房保障 header and its first service
        // 不动产证书查询 again. An opened service shows both in the recent part and in its group. idle()
        // is used because no change is expected, so there is nothing to wait for.
        assertEquals(recent + "不动产证书查询", list.texts(R.id.tvTitle).take(4))
    }

    /**
     * The home hot item's left image opens the 住房保障 group in RecyclerActivity. Signed in, 基本信息查询
     * (appid 102) opens its web page. After the backend logs the token out, a new group screen
     * finds the session invalid and clears accessToken, and the same tap then leads to login.
     */
    @Test
    fun serviceGroupChecksTheSessionAndGatesItsServices() {
        signIn()
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val hot = main.find<View>(R.id.hotitems)
        // The image gets its click listener only after hot items load, so a click before that
        // would do nothing.
        waitUntil { hot.find<View>(R.id.iv_left).hasOnClickListeners() }
        hot.find<View>(R.id.iv_left).performClick()
        val group = Robolectric.buildActivity(RecyclerActivity::class.java, started(main)).setup().get()
        val rows = group.find<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.childCount == 3 }
        assertEquals("住房保障", group.find<TextView>(R.id.titleName).text)
        assertEquals(listOf("不动产证书查询", "基本信息查询", "公积金查询"), rows.texts(R.id.appName))
        rows.tap("基本信息查询", R.id.appName)
        val web = started(group)
        assertEquals(WebBaseActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.contains("appid=102&"))

        backend.store.logout(CacheUtils.getString("accessToken"))
        // Built from the first group screen's intent, so it shows the same group under the
        // now-invalid token.
        val expired = Robolectric.buildActivity(RecyclerActivity::class.java, group.intent).setup().get()
        waitUntil { CacheUtils.getString("accessToken") == "" }
        val again = expired.find<RecyclerView>(R.id.recyclerView)
        waitUntil { again.childCount == 3 }
        again.tap("基本信息查询", R.id.appName)
        assertEquals(RegisterLoginNewActivity::class.java.name, started(expired).component!!.className)
    }

    /**
     * Signed out, opening meetings leads to login. Signed in, the first page holds 10 meetings.
     * Only a meeting in progress shows the play icon and opens the live page; meetings not started
     * or ended show a toast instead.
     */
    @Test
    fun videoMeetingsArePagedAndOnlyAMeetingOnPlays() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        ActivityIntel.gotoLiveVideoActivity(main)
        assertEquals(RegisterLoginNewActivity::class.java.name, started(main).component!!.className)

        signIn()
        ActivityIntel.gotoLiveVideoActivity(main)
        val live = Robolectric.buildActivity(LiveVideoActivity::class.java, started(main)).setup().get()
        val rows = live.find<RecyclerView>(R.id.rvContent)
        waitUntil { rows.childCount > 0 }
        assertEquals("视频会议", live.find<TextView>(R.id.titleName).text)
        assertEquals(10, rows.adapter!!.itemCount)
        // Finds a laid-out row by its status text; first() throws if none is laid out.
        val row = { status: String -> (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.find<TextView>(R.id.tv_status).text == status } }
        assertEquals(View.VISIBLE, row("进行中").find<View>(R.id.ivPlay).visibility)
        assertEquals(View.GONE, row("未开始").find<View>(R.id.ivPlay).visibility)
        row("进行中").performClick()
        val web = started(live)
        assertEquals("直播", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.startsWith("https://live.urbanhub.example/watch/"))
        row("未开始").performClick()
        assertEquals("视频会议未开始", ShadowToast.getTextOfLatestToast())

        val list = live.supportFragmentManager.fragments.single()
        (list as com.melvira.www.function.liveVideo.LiveVideoListFragment).onLoadMore(list.requireView().find<SmartRefreshLayout>(R.id.refreshLayout))
        // onLoadMore is called directly with the fragment's refresh layout and appends the next
        // page: 10 + 2 = 12.
        waitUntil { rows.adapter!!.itemCount == 12 }
        // The network coming back asks for the current page again: its meetings come once.
        EventBus.getDefault().post(NetworkEvent("NET"))
        // settle() instead of a wait: the count must stay 12, so there is no change to wait for.
        settle()
        assertEquals(12, rows.adapter!!.itemCount)
        // Position 11 is the last of 12; scrolling lays it out so row() can find the ended
        // meeting.
        rows.scrollToPosition(11)
        waitUntil { rows.texts(R.id.tv_status).contains("已结束") }
        row("已结束").performClick()
        assertEquals("视频会议已结束", ShadowToast.getTextOfLatestToast())

        backend.store.logout(CacheUtils.getString("accessToken"))
        ActivityIntel.gotoLiveVideoActivity(main)
        Robolectric.buildActivity(LiveVideoActivity::class.java, started(main)).setup()
        // With the token logged out in the backend, opening meetings again toasts 登录已过期 and clears
        // the stored token.
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录已过期" }
        waitUntil { CacheUtils.getString("accessToken") == "" }
    }

    /**
     * MoreAppFragment is hosted in a bare FragmentActivity. It shows five groups with subtitles,
     * and 12345热线 opens its group with two services. Its search bar starts search with type "app",
     * and after a detach and attach the list loads again. QxServiceActivity only has to show 区县服务
     * and finish on back.
     */
    @Test
    fun serviceGroupsFragmentAndCountyServiceOpen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val more = MoreAppFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, more).commitNow()
        val groups = host.find<RecyclerView>(R.id.tabRecycler)
        waitUntil { groups.adapter?.itemCount == 5 }
        assertEquals("市民诉求在线受理", groups.texts(R.id.appTitle)[1])
        groups.tap("12345热线", R.id.appName)
        val group = started(host)
        assertEquals(RecyclerActivity::class.java.name, group.component!!.className)
        val rows = Robolectric.buildActivity(RecyclerActivity::class.java, group).setup().get().find<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.texts(R.id.appName) == listOf("12345在线诉求", "诉求办理进度") }
        host.find<View>(R.id.llHomeSearch).performClick()
        assertEquals("app", started(host).getStringExtra("type"))
        // a pager or the back stack gives the living fragment a new view
        host.supportFragmentManager.beginTransaction().detach(more).commitNow()
        host.supportFragmentManager.beginTransaction().attach(more).commitNow()
        // Looked up again rather than reusing groups, because the reattached fragment has built a
        // new RecyclerView and the old reference no longer shows.
        waitUntil { host.find<RecyclerView>(R.id.tabRecycler).adapter?.itemCount == 5 }

        val county = Robolectric.buildActivity(QxServiceActivity::class.java).setup().get()
        assertTrue(county.window.decorView.findViewsWithText("区县服务"))
        county.find<View>(R.id.ivBack).performClick()
        assertTrue(county.isFinishing)
    }

    /**
     * True when this view or any descendant shows text containing [text]; the platform match
     * ignores case.
     */
    private fun View.findViewsWithText(text: String): Boolean {
        val out = ArrayList<View>()
        findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT)
        return out.isNotEmpty()
    }
}
