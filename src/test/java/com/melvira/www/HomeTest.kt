/*
 * Exercises the home tab of NewMainActivity in Robolectric, as a visitor and as a signed-in user:
 * banners, service grid, hot items, scene shortcuts, weather, metro lines, vegetable prices, pull
 * to refresh, and the cockpit, opinion and rating entries. Screens are opened through open(),
 * which records each controller so closeScreens() can tear them down newest first after every
 * test. home() opens the main screen, runs the looper until the home view is ready and empties the
 * queue of started activities. tap() then clicks a view, idles the looper and pops one start, so a
 * null result means the click opened nothing. Robolectric only records the screens the app starts,
 * so tests that follow one open it themselves with the intent tap() returned.
 */
package com.melvira.www

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.cytedor.train.qrcode.ui.ScanQRCodeActivity
import com.google.android.material.tabs.TabLayout
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.base.WebBaseVideoActivity
import com.melvira.www.function.appoint.AppointActivity
import com.melvira.www.function.appraise.AppraiseActivity
import com.melvira.www.function.comment.CommentActivity
import com.melvira.www.function.feedback.FeedBackActivity
import com.melvira.www.function.index.VegetableIndexActivity
import com.melvira.www.function.inquiry.InquiryActivity
import com.melvira.www.function.liveVideo.LiveVideoActivity
import com.melvira.www.function.more.Data
import com.melvira.www.function.recycler.RecyclerActivity
import com.melvira.www.function.regionsource.RegionSourceActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.search.SearchActivity
import com.melvira.www.kotlinproject.home.HomeFragment
import com.melvira.www.main.NewMainActivity
import com.melvira.www.network.BroadcastAction
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.view.HomeTabRecyclerView
import com.melvira.www.util.view.ScrollViewSwitcher
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    /**
     * Every controller built through open(), or added by hand, in the order opened.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        settle() // no answer left to reach a closed screen in a later test
        // Closes the newest screen first; each lifecycle step runs inside runCatching, so one that
        // throws does not stop the remaining steps or screens.
        opened.asReversed().forEach {
            runCatching { it.pause() }
            runCatching { it.stop() }
            runCatching { it.destroy() }
        }
        // Cleared so that a second call, as one test makes partway through, does not drive the
        // same controllers again.
        opened.clear()
    }

    /**
     * setup() runs the activity through create, start and resume and makes it visible, so its
     * views are laid out before the test reads them.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup()

    /** Runs the main looper, letting its clock move on a little each round, until [done] holds. */
    private fun settle(done: () -> Boolean) =
        waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /** Opens the app's main screen, waits until the home tab's view satisfies [ready], and forgets earlier starts. */
    private fun home(ready: (View) -> Boolean): Pair<NewMainActivity, View> {
        // The home tab is found among the activity's fragments by type, so the order of tabs does
        // not matter.
        val main = open(NewMainActivity::class.java).get()
        val view = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        settle { ready(view) }
        // The loop body is empty: each read of nextStartedActivity removes one start, so this
        // drains those made while loading and leaves tap() to see only its own.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main to view
    }

    /** Taps [view] and returns the screen it starts (null when none). */
    private fun tap(main: Activity, view: View): Intent? {
        view.performClick()
        // Idling first runs the work the click posts, so a start made from a posted runnable is
        // seen too.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    private fun grid(home: View) =
        home.find<HomeTabRecyclerView>(R.id.tabRecycler).find<RecyclerView>(R.id.recyclerView)

    private fun item(list: RecyclerView, position: Int): View {
        // A holder for the position exists only once the list has bound and laid it out, which can
        // take some looper rounds.
        settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Both the intent and its "url" extra must be present; a missing one fails the test with a
     * null-pointer exception.
     */
    private fun url(intent: Intent?) = intent!!.getStringExtra("url")!!

    /** True when [url] is [page] opened with the app's session parameters. */
    private fun withSession(url: String, page: String, token: String) = url.startsWith("$page?token=$token&")

    @Test
    fun bannersShowTurnAndOpenTheirTargets() {
        val token = signIn()
        // Four dots mean four banners have been loaded.
        val (main, home) = home { (it.find<LinearLayout>(R.id.llDots)).childCount == 4 }
        val pager = home.find<ConvenientBanner<*>>(R.id.bannerView).getChildAt(0) as ViewPager
        val dots = home.find<LinearLayout>(R.id.llDots)
        // Finds the dot whose drawable was made from the focused indicator resource.
        fun focused() = (0 until 4).first {
            shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.mipmap.ic_page_indicator_focused
        }
        assertEquals(0, focused())
        // Moving the pager by one page must move the focused dot from 0 to 1.
        pager.currentItem = pager.currentItem + 1
        assertEquals(1, focused())

        fun open(index: Int): Intent? {
            // Expects the page at position p to show banner p % 4 and moves to banner index within
            // the current run of four; with currentItem 1 and index 3 this gives 1 - 1 + 3 = 3.
            pager.setCurrentItem(pager.currentItem - pager.currentItem % 4 + index, false)
            // Waits until a page's left edge matches scrollX, the page in view, so the tap reaches
            // the shown banner and not a neighbour the pager keeps alive.
            settle { pager.width > 0 && (0 until pager.childCount).any { pager.getChildAt(it).left == pager.scrollX } }
            val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
            return tap(main, page)
        }
        // This local open takes a banner index and shadows the class's open for the rest of this
        // test.
        val web = open(0)!!
        assertEquals(WebBaseActivity::class.java.name, web.component!!.className)
        assertEquals("城市大脑", web.getStringExtra("title"))
        assertTrue(withSession(url(web), "https://city.urbanhub.example/brain/index.html", token))
        assertEquals(LiveVideoActivity::class.java.name, open(1)!!.component!!.className)
        assertEquals(AppointActivity::class.java.name, open(2)!!.component!!.className)
        // 健身 opens a WeChat mini program: WeChat is not installed here, so no screen of the app opens.
        assertNull(open(3))
    }

    @Test
    fun serviceGridCountsTheClickAndOpensTheServiceBehindTheGates() {
        val token = signIn()
        // Eight items mean the service list has arrived.
        val (main, home) = home { (grid(it).adapter?.itemCount ?: 0) == 8 }
        val web = tap(main, item(grid(home), 0))!!
        assertEquals(WebBaseActivity::class.java.name, web.component!!.className)
        assertEquals("社保查询", web.getStringExtra("title"))
        assertTrue(url(web).startsWith("https://apps.urbanhub.example/hr/social-security/?appid=301&token=$token&"))
        // The click count is sent on its own, after the page opens, so the test waits for the row.
        settle { backend.store.table("appclickcount").isNotEmpty() }
        assertEquals("301", backend.store.table("appclickcount")[0]["appid"])

        // An empty service shows the "敬请期待" dialog instead of a page.
        assertNull(tap(main, item(grid(home), 7)))
        // The eighth item has no service, so the tap opens no screen and shows a dialog instead.
        assertEquals("敬请期待", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle)!!.text.toString())

        // A session the server no longer knows is dropped by the check that goes with the tap.
        backend.store.logout(token)
        // The returned start is ignored; what matters is that the app forgets the cached token
        // once the check fails.
        tap(main, item(grid(home), 0))
        settle { CacheUtils.getString("accessToken") == "" }
    }

    @Test
    fun servicesSendVisitorsToLoginAndUnverifiedUsersToRealName() {
        // Also waits for the hot items' listener, because tv_right, one of the hot items, is
        // tapped too.
        val loaded = { v: View -> (grid(v).adapter?.itemCount ?: 0) == 8 && v.find<View>(R.id.iv_left).hasOnClickListeners() }
        val (main, home) = home(loaded)
        assertEquals(RegisterLoginNewActivity::class.java.name, tap(main, item(grid(home), 0))!!.component!!.className)
        assertEquals(RegisterLoginNewActivity::class.java.name, tap(main, home.find<View>(R.id.tv_right))!!.component!!.className)
        // Called here so the visitor's main screen is closed before a second one opens for the
        // other account.
        closeScreens()

        // The expectations below require this account to be signed in but not verified, since its
        // taps lead to ID card approval.
        signIn("13800000003")
        val (main2, home2) = home(loaded)
        assertEquals(ApproveIdCardActivity::class.java.name, tap(main2, item(grid(home2), 0))!!.component!!.className)
        assertEquals(ApproveIdCardActivity::class.java.name, tap(main2, home2.find<View>(R.id.tv_right))!!.component!!.className)
    }

    @Test
    fun weatherFollowsTheDistrictChosenInTheRegionList() {
        // No signIn here: the weather and region flow is checked as a visitor.
        val (main, home) = home { (grid(it).adapter?.itemCount ?: 0) == 8 }
        // No location fix here (no positioning service): the title keeps the city and no weather shows.
        assertEquals("南昌市", home.text(R.id.tvTitle))
        assertEquals("", home.text(R.id.tvWeather))

        // The region list receives the current title as "name".
        val pick = tap(main, home.find<View>(R.id.llWeather))!!
        assertEquals(RegionSourceActivity::class.java.name, pick.component!!.className)
        assertEquals("南昌市", pick.getStringExtra("name"))
        // Leaving the list without a choice keeps the title and asks for no weather.
        val back = open(RegionSourceActivity::class.java, pick)
        back.get().find<View>(R.id.ivBack).performClick()
        assertTrue(back.get().isFinishing)
        // Destroyed and then idled, so anything the closing screen posts has run before the title
        // and weather are checked.
        back.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("南昌市", home.text(R.id.tvTitle))
        assertEquals("", home.text(R.id.tvWeather))

        val regions = open(RegionSourceActivity::class.java, pick)
        val list = regions.get().find<RecyclerView>(R.id.recyclerView)
        settle { (list.adapter?.itemCount ?: 0) > 1 }
        // The district is the second row; the first is not a district.
        val west = item(list, 1)
        assertEquals("西湖区", west.find<TextView>(R.id.name).text.toString())
        west.performClick()
        assertTrue(regions.get().isFinishing)
        regions.pause().stop().destroy()
        // The weather arrives asynchronously after the choice, so the test waits for text before
        // comparing.
        settle { home.text(R.id.tvWeather).isNotEmpty() }
        assertEquals("西湖区", home.text(R.id.tvTitle))
        assertEquals("多云  24℃", home.text(R.id.tvWeather))
    }

    @Test
    fun metroTimetableShowsLinesAndSwitchesDirection() {
        // Waits until all three lines show their first station.
        val (_, home) = home { h -> listOf(R.id.tvStart1, R.id.tvStart2, R.id.tvStart3).all { h.text(it).isNotEmpty() } }
        assertEquals("双港", home.text(R.id.tvStart1))
        assertEquals("瑶湖西", home.text(R.id.tvEnd1))
        assertEquals("南路", home.text(R.id.tvStart2))
        assertEquals("银三角北", home.text(R.id.tvStart3))

        val line1 = home.find<RecyclerView>(R.id.recyclerLine1)
        // The timetable starts collapsed; oneLine shows and hides it.
        assertEquals(View.GONE, line1.visibility)
        home.find<View>(R.id.oneLine).performClick()
        assertEquals(View.VISIBLE, line1.visibility)
        // Row 0 is the heading row, and the stations with their times start at row 1.
        assertEquals("首班", item(line1, 0).find<TextView>(R.id.tvStartTime).text.toString())
        assertEquals("双港", item(line1, 1).find<TextView>(R.id.tvStation).text.toString())
        assertEquals("06:30", item(line1, 1).find<TextView>(R.id.tvStartTime).text.toString())

        // The arrow swaps the direction, so start and end trade places.
        home.find<View>(R.id.pointer1).performClick()
        settle { home.text(R.id.tvStart1) == "瑶湖西" }
        assertEquals("双港", home.text(R.id.tvEnd1))
        home.find<View>(R.id.oneLine).performClick()
        assertEquals(View.GONE, line1.visibility)
    }

    @Test
    fun vegetablePricesTickAndOpenThePriceIndex() {
        // Reads the first two TextViews of a page, trimmed; anything other than a LinearLayout
        // gives an empty list.
        fun texts(page: View?) = (page as? LinearLayout)?.let { p -> (0 until 2).map { (p.getChildAt(it) as TextView).text.toString().trim() } }.orEmpty()
        fun shown(home: View) = texts(home.find<ScrollViewSwitcher>(R.id.vmlViewVegetables).currentView)
        val (main, home) = home { shown(it).all { s -> s.contains("当日价") } }
        // the odd items run in the first row, the even ones in the second: each row steps through all of its own
        assertEquals(listOf("西红柿当日价：3.70元/斤", "大白菜当日价：1.30元/斤"), shown(home))
        // each tick fills the page that comes next (Robolectric does not turn the switcher's pages)
        val switcher = home.find<ScrollViewSwitcher>(R.id.vmlViewVegetables)
        // Five ticks of 2500; each tick's names are cut before the price marker and gathered into
        // a set, so order and repeats do not matter, and both rows together must show all nine
        // items.
        val seen = (1..5).flatMap { idle(2500); texts(switcher.nextView) }.map { it.substringBefore("当日价") }.toSet()
        assertEquals(setOf("大白菜", "西红柿", "黄瓜", "猪肉(精瘦肉)", "鸡蛋", "草鱼", "鲫鱼", "大米(晚籼米)", "菜籽油"), seen)

        // Tapping the price ticker opens the price index screen.
        val index = tap(main, home.find<View>(R.id.marquee))!!
        assertEquals(VegetableIndexActivity::class.java.name, index.component!!.className)
        val indexScreen = open(VegetableIndexActivity::class.java, index)
        val screen = indexScreen.get()
        val tabs = screen.find<TabLayout>(R.id.tabLayout)
        // The tabs come from the backend, so the test waits for all four.
        settle { tabs.tabCount == 4 }
        assertEquals("蔬菜", tabs.getTabAt(0)!!.text)
        settle { (screen.findViewById<RecyclerView>(R.id.rvContentList)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(6, screen.find<RecyclerView>(R.id.rvContentList).adapter!!.itemCount)

        // titleIndex switches the screen to the index view, whose title loads asynchronously.
        screen.find<View>(R.id.titleIndex).performClick()
        settle { screen.findViewById<TextView>(R.id.tvIndexTitle)?.text?.isNotEmpty() == true }
        assertEquals("2024-04期统计指数", screen.find<TextView>(R.id.tvIndexTitle).text.toString())

        // Turned (made again): the index tab still shows alone, and the vegetable tab comes back alone.
        val turned = indexScreen.recreate().get()
        // Lists the simple class names of the fragments visible now.
        fun shown() = turned.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }
        settle { turned.findViewById<TextView>(R.id.tvIndexTitle)?.text?.isNotEmpty() == true }
        assertEquals(listOf("IndexFragment"), shown())
        // titleName switches back to the vegetable view.
        turned.find<View>(R.id.titleName).performClick()
        settle { turned.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 4 }
        assertEquals(listOf("VegetableFragment"), shown())
    }

    @Test
    fun hotItemsOpenTheirGroupsAndApps() {
        val token = signIn()
        val (main, home) = home { it.find<View>(R.id.iv_left).hasOnClickListeners() }
        // Each hot group opens RecyclerActivity with a Data object under "datas" inside the "data"
        // bundle; its group name tells the groups apart.
        fun group(id: Int): String {
            val intent = tap(main, home.find<View>(id))!!
            assertEquals(RecyclerActivity::class.java.name, intent.component!!.className)
            return (intent.getBundleExtra("data")!!.getSerializable("datas") as Data).groupname
        }
        assertEquals("住房保障", group(R.id.iv_left))
        assertEquals("12345热线", group(R.id.iv_right1))
        assertEquals("人力资源", group(R.id.iv_right))
        // Hot apps open a web page whose URL carries the app id and the session token.
        fun app(id: Int) = url(tap(main, home.find<View>(id)))
        assertTrue(app(R.id.tv_right).startsWith("https://apps.urbanhub.example/housing/cert/?appid=101&token=$token&"))
        assertTrue(app(R.id.tv_right1).startsWith("https://apps.urbanhub.example/metro/travel-card/?appid=401&token=$token&"))
        assertTrue(app(R.id.tv_right2).startsWith("https://apps.urbanhub.example/housing/info/?appid=102&token=$token&"))
    }

    @Test
    fun sceneShortcutsOpenTheirScreens() {
        // A tap before the service list has arrived does nothing.
        val early = Robolectric.buildActivity(NewMainActivity::class.java).also { opened += it }.create().start().get()
        val earlyHome = early.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        assertNull(tap(early, earlyHome.find<View>(R.id.ivLeft)))

        signIn()
        val (main, home) = home { (grid(it).adapter?.itemCount ?: 0) == 8 }
        assertEquals(InquiryActivity::class.java.name, tap(main, home.find<View>(R.id.ivLeft))!!.component!!.className)
        val live = tap(main, home.find<View>(R.id.ivRightTop))!!
        assertEquals(WebBaseVideoActivity::class.java.name, live.component!!.className)
        assertEquals("场景直播", live.getStringExtra("title"))
        val comment = tap(main, home.find<View>(R.id.ivLeftBottom))!!
        assertEquals(CommentActivity::class.java.name, comment.component!!.className)
        // The eight scene options match the eight grid items the test waited for.
        assertEquals(8, comment.getParcelableArrayListExtra<Parcelable>("options")!!.size)
        assertEquals(FeedBackActivity::class.java.name, tap(main, home.find<View>(R.id.ivRightBottom))!!.component!!.className)
    }

    @Test
    fun searchScanAndLiveEntriesOpenTheirScreens() {
        // Signed out: search and live video need no login, scanning does.
        val (main, home) = home { (grid(it).adapter?.itemCount ?: 0) == 8 }
        val search = tap(main, home.find<View>(R.id.llSearch))!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals("all", search.getStringExtra("type"))
        val live = tap(main, home.find<View>(R.id.iv_video))!!
        assertEquals(WebBaseVideoActivity::class.java.name, live.component!!.className)
        assertEquals("https://hezhibo.migucloud.com/watch/vW-K7rWkozE", url(live))
        // Scanning needs a login first.
        assertEquals(RegisterLoginNewActivity::class.java.name, tap(main, home.find<View>(R.id.ivMsg))!!.component!!.className)

        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // After sign-in, with the camera permission granted, the same button opens the scanner.
        assertEquals(ScanQRCodeActivity::class.java.name, tap(main, home.find<View>(R.id.ivMsg))!!.component!!.className)
    }

    @Test
    fun pullToRefreshReloadsAndARefusedSessionLogsOut() {
        val token = signIn()
        val (main, home) = home { (grid(it).adapter?.itemCount ?: 0) == 8 && it.find<LinearLayout>(R.id.llDots).childCount == 4 }
        val pager = home.find<ConvenientBanner<*>>(R.id.bannerView).getChildAt(0) as ViewPager
        // Kept so the wait below can tell by identity when refreshed adapters have replaced them.
        val banners = pager.adapter
        val services = grid(home).adapter

        // The backend forgets the session while the app still holds the token.
        backend.store.logout(token)
        home.find<SmartRefreshLayout>(R.id.mySwipe).autoRefresh()
        var next: Intent? = null
        // Banners and services come again; the message list answers 401 for the stale session, so the app
        // forgets it and asks for a login.
        settle { next = next ?: shadowOf(main).nextStartedActivity; next != null && pager.adapter !== banners && grid(home).adapter !== services }
        assertEquals(RegisterLoginNewActivity::class.java.name, next!!.component!!.className)
        assertEquals("", CacheUtils.getString("accessToken"))
        assertEquals("", CacheUtils.getString("telephone"))
    }

    @Test
    fun aNetworkChangeLeavesAVisitorOnTheHomeScreen() {
        // A visitor, with the three entry tabs loaded.
        val (main, _) = home { (it.find<RecyclerView>(R.id.ClassTabRecycler).adapter?.itemCount ?: 0) == 3 }
        // Sends the app's own network-change action through LocalBroadcastManager, as the app's
        // receivers listen for it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(Intent(BroadcastAction.ACTION_NETWORKTYPE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        // The change must not send a visitor to another screen.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun cockpitOpinionAndAppraiseEntriesShowAndOpen() {
        // As a visitor the cockpit entry reports an expired session, and the first entry tab leads
        // to the login screen.
        val (main, home) = home { (it.find<RecyclerView>(R.id.ClassTabRecycler).adapter?.itemCount ?: 0) == 3 }
        // The cockpit needs a session for its temporary token.
        tap(main, home.find<View>(R.id.onClick3))
        settle { ShadowToast.getTextOfLatestToast() == "登录已过期" }
        val tabs = home.find<RecyclerView>(R.id.ClassTabRecycler)
        assertEquals(RegisterLoginNewActivity::class.java.name, tap(main, item(tabs, 0))!!.component!!.className)

        val token = signIn()
        // While the temporary-token request fails, the cockpit reports a server failure and opens
        // nothing.
        offline("/api/ncapi/user/getTempToken") {
            home.find<View>(R.id.onClick3).performClick()
            settle { ShadowToast.getTextOfLatestToast() == "服务器失败" }
        }
        home.find<View>(R.id.onClick3).performClick()
        var cockpit: Intent? = null
        // Read again each round, since the start arrives only once the temporary token has come
        // back.
        settle { cockpit = shadowOf(main).nextStartedActivity; cockpit != null }
        // The cockpit URL must carry the token the backend issued and stored, not the session
        // token.
        val temp = backend.store.table("temptoken")[0]["token"]
        assertEquals("https://cockpit.example/cockpit/m/global/?token=$temp", url(cockpit))
        assertEquals("数字驾驶舱", cockpit!!.getStringExtra("title"))

        val opinion = tap(main, item(tabs, 0))!!
        assertEquals("民意直通车", opinion.getStringExtra("title"))
        assertTrue(withSession(url(opinion), "https://city.urbanhub.example/opinion/index.html", token))
        // The second entry tab opens no screen.
        assertNull(tap(main, item(tabs, 1)))
        assertEquals(AppraiseActivity::class.java.name, tap(main, item(tabs, 2))!!.component!!.className)
    }
}
