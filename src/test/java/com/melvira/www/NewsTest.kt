/*
 * Tests the news tab, the article detail page, the news web page with its likes and comments, and
 * the search results, driving real activities under Robolectric against the AppTest backend
 * fixture. The helpers do three things. They open the news tab and wait for its first channel.
 * They build the news web page from the intent gotoWebView starts. They read row texts and icon
 * resource ids from views. Tests seed or read backend.store tables directly, and wrap steps in
 * failing or offline with one API path, to check how the screens behave when that call does not
 * succeed.
 */
package com.melvira.www

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.function.message.NewsCommentListActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.search.SearchActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.home.view.NewsFragment
import com.melvira.www.main.news.NewsDetailActivity
import com.melvira.www.main.news.NewsListFragment
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsTest : AppTest() {

    /**
     * Reads only the rows that are currently attached, not the whole adapter. Rows off screen have
     * to be scrolled in first, as the comment list test does.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).find<TextView>(id).text.toString() }

    /** Opens the news tab of the main screen and waits for the first channel's first page. */
    private fun newsTab(): Pair<NewMainActivity, NewsFragment> {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.find<View>(R.id.tab_4).performClick()
        // the pager also builds the next channel's page, which may load first
        // the channel pages are the news tab's own (its child fragments)
        val pages = { main.supportFragmentManager.fragments.filterIsInstance<NewsListFragment>().single().childFragmentManager.fragments }
        val first = { pages().filterIsInstance<NewsFragment>().firstOrNull { it.arguments?.getString("title") == "今日南昌" } }
        // Waits until the first channel's page has loaded models. The channel is found by its
        // title argument, because another channel may finish loading first.
        waitUntil { first()?.modelList?.isNotEmpty() == true }
        return main to first()!!
    }

    /**
     * Turns a Shanghai local time into an instant and formats it in the JVM's default zone. For
     * example, 2024-05-30T08:30:00 becomes a date and time string in the test machine's zone,
     * which is the text the detail page is expected to show.
     */
    private fun shanghai(time: String) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.parse(time).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli())

    @Test
    fun newsTabShowsChannelsPagesAndRefreshes() {
        val (main, news) = newsTab()
        val tabs = main.find<TabLayout>(R.id.tbNews)
        assertEquals(listOf("今日南昌", "头条新闻", "部门动态", "县区动态", "政策解读"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val list = news.requireView().find<RecyclerView>(R.id.spRecyclerView)
        // The first page of the first channel holds ten articles.
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals("赣江两岸亮化提升工程完工", list.getChildAt(0).find<TextView>(R.id.title).text)
        assertEquals("南昌日报", list.getChildAt(0).find<TextView>(R.id.newsSource).text)
        assertEquals("2024-05-30", list.getChildAt(0).find<TextView>(R.id.time).text)

        val refresh = news.requireView().find<SmartRefreshLayout>(R.id.refreshLayout)
        // Loading more adds a second page of two items, giving twelve in all.
        news.onLoadMore(refresh)
        waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals("南昌至九江城际公交开通", news.modelList[11].title)
        // A further load finds nothing more and shows the bottom marker synchronously, so no wait
        // is needed.
        news.onLoadMore(refresh)
        assertEquals(View.VISIBLE, news.requireView().find<View>(R.id.bottom_layout).visibility)

        refresh.autoRefresh()
        // autoRefresh only starts after its animation delay. Advancing the main looper by five
        // seconds gets past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The refresh resets the page counter to 1 and the list to the first ten.
        waitUntil { news.page == 1 && list.adapter!!.itemCount == 10 }
        news.onLoadMore(refresh)
        waitUntil { list.adapter!!.itemCount == 12 }
        // After the refresh, one more load brings the list back to twelve while the bottom marker
        // stays hidden, so the refresh cleared the end-of-list state.
        assertEquals(View.GONE, news.requireView().find<View>(R.id.bottom_layout).visibility)
    }

    @Test
    fun failedArticleDetailsStillShowThePage() {
        // Only the article content call fails. The list itself still loads.
        val (_, news) = failing("/api/app/exclude/official/website/news/content") { newsTab() }
        val list = news.requireView().find<RecyclerView>(R.id.spRecyclerView)
        waitUntil { list.childCount > 0 }
        assertEquals("赣江两岸亮化提升工程完工", list.texts(R.id.title)[0])
        // The title comes from the list call, but the source field stays empty when the content
        // call fails.
        assertEquals("", list.texts(R.id.newsSource)[0])
    }

    @Test
    fun tappedArticleOpensWithTitleTimeAndBody() {
        val (main, news) = newsTab()
        val list = news.requireView().find<RecyclerView>(R.id.spRecyclerView)
        waitUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        // Tapping a row starts NewsDetailActivity from the main screen, and the test builds it
        // from that intent.
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val page = detail.find<WebView>(R.id.tvContent)
        // The body is loaded asynchronously with loadDataWithBaseURL, so the test waits for it
        // before reading the HTML.
        waitUntil { shadowOf(page).lastLoadDataWithBaseURL != null }
        assertEquals("今日南昌", detail.find<TextView>(R.id.titleName).text)
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        assertTrue(html.contains(">赣江两岸亮化提升工程完工</div>"))
        assertTrue(html.contains("来源：南昌日报"))
        // The publish date is expected in the same form as the shanghai helper produces.
        assertTrue(html.contains("发布日期：" + shanghai("2024-05-30T08:30:00")))
        assertTrue(html.contains("<p>秋水广场至滕王阁段夜游线路同步开放。</p>"))

        // an https link in the body stays as it is
        NewsDetailActivity.start(main, "1024502", "f31b876ae0e1ada93531da9641750ca4", "政策解读")
        val policy = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val policyPage = policy.find<WebView>(R.id.tvContent)
        waitUntil { shadowOf(policyPage).lastLoadDataWithBaseURL != null }
        val body = shadowOf(policyPage).lastLoadDataWithBaseURL.data
        assertTrue(body.contains("href=\"https://www.urbanhub.example/policy/2024/medical-insurance.html\""))
        assertFalse(body.contains("http://www"))
    }

    /** The article page with likes and comments: the web page gotoWebView opens with the news id, titled "新闻". */
    private fun newsPage(from: Activity, id: String = "1024101"): WebBaseActivity {
        // The fourth argument carries the news id. With it, the page shows the like and comment
        // bar.
        ActivityIntel.gotoWebView(from, "https://news.urbanhub.example/article/$id.html", "新闻", id)
        return Robolectric.buildActivity(WebBaseActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /**
     * Gives the resource id the drawable was created from, so the icons can be compared with
     * R.mipmap ids.
     */
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test
    fun likeAndCommentOnTheNewsPage() {
        signIn()
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val page = newsPage(main)
        val like = page.find<ImageView>(R.id.ivdz)
        assertEquals(View.VISIBLE, page.find<View>(R.id.clNews).visibility)
        settle() // the page's like state has come, so it can't undo the tap's
        assertEquals(R.mipmap.ic_news_dz, icon(like))
        like.performClick()
        waitUntil { icon(like) == R.mipmap.ic_news_select }
        // The first tap creates one like row with state 1, and the second tap sets that row to 0.
        assertEquals(1, backend.store.table("news_like").single()["state"])
        like.performClick()
        waitUntil { icon(like) == R.mipmap.ic_news_dz }
        assertEquals(0, backend.store.table("news_like").single()["state"])
        offline("/api//app/newscommond/setnewslikestate/") {
            like.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "服务器出错,请检查网络" }
        }
        // When the like call fails, the icon stays at not-liked instead of flipping.
        assertEquals(R.mipmap.ic_news_dz, icon(like))

        page.find<View>(R.id.ll).performClick()
        assertEquals(View.VISIBLE, page.find<View>(R.id.addComment).visibility)
        page.find<View>(R.id.ivAddComment).performClick()
        // An empty comment is refused synchronously, without a server call, so the toast is there
        // without waiting.
        assertEquals("请添加评论内容", ShadowToast.getTextOfLatestToast())
        page.find<EditText>(R.id.etContent).setText("夜景很美")
        offline("/api//app/newscommond/addnewsreview") {
            page.find<View>(R.id.ivAddComment).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "服务器出错,请检查网络" }
        }
        // When the comment call fails, the input box stays open with the text in it, ready to
        // retry.
        assertEquals(View.VISIBLE, page.find<View>(R.id.addComment).visibility)
        page.find<View>(R.id.ivAddComment).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加评论成功" }
        assertEquals(View.GONE, page.find<View>(R.id.addComment).visibility)
        assertEquals("夜景很美", backend.store.table("news_review").single()["commond"])

        // Seeds ten audited comments, ids 101 to 110, written at 09:01 to 09:10. Together with the
        // one just added, that makes eleven.
        for (i in 1..10) {
            backend.store.insert("news_review", mutableMapOf<String, Any>("id" to 100 + i, "newsid" to 1024101, "userid" to "u$i",
                "commond" to "评论$i", "createtime" to "2024-06-01 09:%02d:00".format(i), "iaudit" to 1, "auditdes" to "审核通过"))
        }
        page.find<View>(R.id.ivComment).performClick()
        val commentList = shadowOf(page).nextStartedActivity
        // The first build happens while the list call fails, and it must still close its loading
        // dialog. The screen is then built again from the same intent while online.
        offline("/api//app/newscommond/listnewsreview") {
            Robolectric.buildActivity(NewsCommentListActivity::class.java, commentList).setup()
            val loading = ShadowDialog.getLatestDialog()
            waitUntil { !loading.isShowing }
        }
        val comments = Robolectric.buildActivity(NewsCommentListActivity::class.java, commentList).setup().get()
        val rows = comments.find<RecyclerView>(R.id.rvMessage)
        // The first page shows ten of the eleven comments.
        waitUntil { rows.adapter!!.itemCount == 10 }
        // Newest first: comment 10, written at 09:10, heads the list, and its time is shown as
        // month-day hour:minute, which gives 06-01 09:10.
        assertEquals("评论10", rows.texts(R.id.tv_context)[0])
        assertEquals("06-01 09:10", rows.texts(R.id.tv_time)[0])
        comments.onLoadMore(comments.find<SmartRefreshLayout>(R.id.refreshLayout))
        waitUntil { rows.adapter!!.itemCount == 11 }
        // Scrolling brings the eleventh row into view, because texts reads only the attached rows.
        rows.scrollToPosition(10)
        waitUntil { rows.texts(R.id.tv_context).contains("夜景很美") }
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough to show the services and both news found
    fun newsFoundBySearchOpenTheirPageToLikeAndComment() {
        signIn()
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.find<View>(R.id.llSearch).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        search.find<EditText>(R.id.etSearch).setText("公积金")
        // The search runs when Enter is pressed in the search field.
        search.find<EditText>(R.id.etSearch).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val found = search.find<RecyclerView>(R.id.rvNews)
        waitUntil { found.childCount == 2 && search.find<View>(R.id.llAppList).visibility == View.VISIBLE }
        assertEquals(listOf("图解：2024年住房公积金缴存基数调整", "市公积金中心上线提取“秒批”服务"), found.texts(R.id.title))
        found.getChildAt(1).performClick()
        var opened: Intent? = null // the news page, past any screen the main screen opened meanwhile
        // Takes intents off the search screen's stack until one for WebBaseActivity turns up, and
        // keeps that one.
        waitUntil { shadowOf(search).nextStartedActivity?.takeIf { it.component?.className == WebBaseActivity::class.java.name }?.also { opened = it } != null }
        val page = Robolectric.buildActivity(WebBaseActivity::class.java, opened).setup().get()
        // The second result opens the page of article 1024301.
        assertEquals("https://news.urbanhub.example/article/1024301.html", page.intent.getStringExtra("url"))

        val like = page.find<ImageView>(R.id.ivdz)
        settle() // the page's like state has come, so it can't undo the taps'
        for (state in listOf(1, 0)) {
            like.performClick()
            // Each tap is checked first in the backend row's state and then in the icon.
            waitUntil { backend.store.table("news_like").singleOrNull()?.get("state") == state }
            waitUntil { icon(like) == if (state == 1) R.mipmap.ic_news_select else R.mipmap.ic_news_dz }
        }
        // The like row stores the news id as a string.
        assertEquals("1024301", backend.store.table("news_like").single()["newsid"])
        for (text in listOf("提取真快", "点个赞")) {
            page.find<View>(R.id.ll).performClick()
            page.find<EditText>(R.id.etContent).setText(text)
            page.find<View>(R.id.ivAddComment).performClick()
            waitUntil { page.find<View>(R.id.addComment).visibility == View.GONE }
        }
        // The backend keeps the comments in the order they were posted.
        assertEquals(listOf("提取真快", "点个赞"), backend.store.table("news_review").map { it["commond"] })
        page.find<View>(R.id.ivComment).performClick()
        val rows = Robolectric.buildActivity(NewsCommentListActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
            .find<RecyclerView>(R.id.rvMessage)
        // The comment list shows them newest first.
        waitUntil { rows.texts(R.id.tv_context) == listOf("点个赞", "提取真快") }
    }

    @Test
    fun newsPageGatesAndExpiredSession() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val guest = newsPage(main)
        // A guest tapping like is sent to the login screen.
        guest.find<View>(R.id.ivdz).performClick()
        assertEquals(RegisterLoginNewActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        // A fresh account with no ID card on record. Commenting with it leads to the ID card
        // approval screen.
        backend.store.register("13900000009", "x")
        signIn("13900000009")
        val noIdCard = newsPage(main)
        noIdCard.find<View>(R.id.ivComment).performClick()
        assertEquals(ApproveIdCardActivity::class.java.name, shadowOf(noIdCard).nextStartedActivity.component!!.className)

        // Logs out on the backend whatever signIn returns. The app still holds the session, but
        // the server no longer accepts it.
        backend.store.logout(signIn())
        newsPage(main)
        // Opening the page makes a call that the server refuses, and the app then clears the
        // cached token.
        waitUntil { CacheUtils.getString("accessToken") == "" }
    }

    @Test
    fun searchForAllAlsoAsksForNews() {
        // An "all" search also asks for news and shows the success toast. An "app" search shows no
        // toast.
        for ((type, toast) in listOf("all" to "成功", "app" to null)) {
            // Reset in each round, so the first search's toast can't count for the second.
            ShadowToast.reset()
            val search = Robolectric.buildActivity(SearchActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("type", type)).setup().get()
            val text = search.find<EditText>(R.id.etSearch)
            text.setText("城区")
            text.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            waitUntil { search.find<View>(R.id.tvResultContent).visibility == View.VISIBLE }
            // runCatching swallows the wait's failure when no toast comes within 1000, so the
            // "app" round reaches the null assertion.
            runCatching { waitUntil(1000) { ShadowToast.getTextOfLatestToast() != null } }
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }
}
