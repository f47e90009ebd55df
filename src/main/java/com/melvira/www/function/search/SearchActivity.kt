/*
 * Search screen that takes text from the keyboard, a hot or recorded entry, or speech, and shows
 * matching services and, when started with type "all", news. Each input is handed to
 * SearchPresenter, and results come back through the SearchContract.View setters this activity
 * implements. setFunctionsList and setDataList fill the result lists, while setHotSearch and
 * setSearchRecord fill the suggestion rows. initPresent gives the presenter its context and this
 * view, and initData then starts the first requests. Past searches are kept under the searchRecord
 * cache key and mirrored in records.
 */
package com.melvira.www.function.search

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.model.NewsBean
import com.melvira.www.main.home.model.NewsNewBean
import com.melvira.www.main.home.view.HomeAdapter
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.StringUtil
import com.melvira.www.util.TextViewUtil
import com.melvira.www.util.UIHelper

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() , SearchContract.View, View.OnKeyListener {

    // Page passed to getNews; nothing in this class changes it from 1.
    private var page = 1
    private var limit = 10
    private var isLast = false
    // Set by showOrHiddenEmptyView: true after a service search with no results, false after one
    // with results.
    private var empty = false
    // Start mode read from the intent; only "all" adds a news search when Enter is pressed.
    private var type:String? = null
    private var mAdapter:HomeAdapter ? = null
    // Last record list shown, oldest first; recordSearch builds the next list from it and
    // setSearchRecord replaces it.
    private var records = listOf<String>()
    val presenter = SearchPresenter()

    companion object {
        // type is read back in initPresent under the same "type" key.
        fun start(context: Context, type :String) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun initPresent() {
        type = intent.getStringExtra("type")
        presenter.mContext = this
        presenter.setView(this)
        bar.findViewById<TextView>(R.id.ivBack).setOnClickListener { finish() }
        bar.findViewById<TextView>(R.id.titleName).text = "搜索"
    }

    override fun setContentView() {
        setContentView(R.layout.activity_search)
    }

    override fun initData() {
        // The box takes focus and asks for the soft keyboard as soon as the screen is built;
        // SHOW_IMPLICIT marks the request as not coming directly from the user.
        etSearch.isFocusable=true
        etSearch.isFocusableInTouchMode=true
        etSearch.requestFocus()
        etSearch.findFocus()
        etSearch.setOnKeyListener(this)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
        // Loads hot searches and saved records, then asks the presenter for permissions;
        // onRequestPermissionsResult later checks RECORD_AUDIO.
        presenter.getHotSearch()
        getRecordSearch()
        presenter.requestPermissions()
    }

    private fun getNewsUrl(newsID :String){
        // The news id is turned into a page address by a blocking execute() inside map, so the
        // call runs wherever BaseApi.getScheduler places the stream. The body is parsed as
        // BaseHttpResponse, and on success its data is taken as the URL to open.
        Observable.just(newsID).map {
            RemoteApiClient.getNewsUrl(it).execute().body()!!.string()
        }.compose(BaseApi.getScheduler(this))
            .subscribe { data ->

                val model = GsonUtil.COMMON_GSON.gson.fromJson(data, BaseHttpResponse::class.java)
                if (model.success) {
                    ActivityIntel.gotoWebView(
                        this, model.data as String, "新闻",
                        newsID
                    )
                } else {
                    // On failure the response's message is shown as a toast and nothing opens.
                    UIHelper.showToastAsCenter(this, model.message)
                }
            }
    }

    override fun onViewClick() {
        tvBack.setOnClickListener {
            finish()
        }
        iv_delete.setOnClickListener {
            // Clearing stores an empty set under the same key and resets records, so the next
            // recordSearch starts from nothing.
            CacheUtils.putlist(this, "searchRecord", LinkedHashSet())
            setSearchRecord(listOf())
        }
        // Holding the voice button records speech. Returning true on ACTION_DOWN keeps the gesture
        // with this listener, so UP or CANCEL arrives and stops the recognizer; MOVE and other
        // actions return false.
        ll_voice.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    presenter.startRecognizer()
                    rl_listenHint.visibility = View.VISIBLE
                    rl_listenHint.bringToFront()
                    tv_pressHint.text = "请您说话，正在收听"
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    presenter.stopRecognizer(view)
                    tv_pressHint.text = "按住说出您要查找的内容"
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    false
                }
                else -> {
                    false
                }
            }

        }
    }

    // Only the Enter key's ACTION_DOWN starts a search, so one press does not search again on its
    // UP event. An empty box shows a toast instead. Every path returns false, which leaves the key
    // event unconsumed.
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                when (event!!.action) {
                    KeyEvent.ACTION_DOWN -> {
                        val content = etSearch.text.toString()
                        if (content.isEmpty()) {
                            UIHelper.showToastAsCenter(this, "请输入搜索内容")
                            return false
                        }
                        closeKeyboard()
                        // The record is saved before the queries run. Services are searched every
                        // time, but news only in "all" mode, and at page 1.
                        recordSearch()
                        presenter.getFunctions(content)
                        if (type == "all") {
                            presenter.getNews(page, content)
                        }
                    }
                    else -> return false
                }
            }
        }
        return false
    }

    override fun setFunctionsList(bean: ArrayList<FunctionsBean>) {
        // An empty service list shows tvResultContent and hides the app list; a non-empty one
        // hides tvResultContent.
        showOrHiddenEmptyView(bean.isEmpty())

        llAppList.isVisible = bean.isNotEmpty()
        tabRecycler.setRecyclerView(bean, 3, null, 0,
            R.layout.item_search_fun_block
        )
        // Taps need a signed-in user: when ActivityIntel.gotoLogin returns false the tap stops
        // there. A blank url opens nothing; otherwise the url goes through
        // StringUtil.replaceString with parameters built from the app id and opens in a web view.
        tabRecycler.setOnItemClickListener { url, app ->
            if (ActivityIntel.gotoLogin(this) == false) {
                return@setOnItemClickListener
            }

            if (url != "") {
                val newUrl = StringUtil.replaceString(url, Variable.getParameter("appid=" + app.id + "&"))

                ActivityIntel.gotoWebView(this, newUrl, app.app_name,"share", app.id)
            }
        }
    }
    private fun showOrHiddenEmptyView(show:Boolean){
        if (!show){//有数据
            empty = false
            tvResultContent.visibility = View.GONE
        }else{//无数据
            if (empty && type == "all"){
                tvResultContent.visibility = View.VISIBLE
            }else{
                tvResultContent.visibility = View.VISIBLE
            }
            empty = true
        }
    }
    // The news found show under the services; a tap opens the news page.
    override fun setDataList(list: ArrayList<NewsBean>) {
        // Each NewsBean is copied into a NewsNewBean, with the id turned into a string and the
        // fourth field left blank; each result builds a new adapter and layout manager.
        val news = list.map { NewsNewBean(it.news_release_time, it.id.toString(), it.title, "", it.news_source) }
        rvNews.isVisible = news.isNotEmpty()
        mAdapter = HomeAdapter(news.toMutableList())
        mAdapter?.setOnItemClickListener { _, _, position -> getNewsUrl(news[position].manuscriptId) }
        rvNews.layoutManager = LinearLayoutManager(this)
        rvNews.adapter = mAdapter
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun closeKeyboard() {
        // peekDecorView returns null while the window has no decor, and in that case there is no
        // keyboard to hide.
        val view = window.peekDecorView()
        if (view != null) {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun setHotSearch(list: List<SearchModel.SearchHotBean>) {
        // Entries are appended to the hot row in list order, and only the first (index 0) gets the
        // hot icon as a compound drawable.
        for (i in list.indices) {
            val tv = searchEntry(list[i].searchcontent)
            if (i == 0){
                TextViewUtil.setCompoundDrawable(R.mipmap.ic_hot,this,tv)
            }

            fblHotRecord.addView(tv)
        }
    }
    //语音识别回调
    override fun setSpeechRecognitionResult(result: String) {
        // Speech result: the hint overlay is hidden and the text put in the box with the cursor at
        // its end. The text is then recorded and searched in services only, without news even in
        // "all" mode.
        rl_listenHint.visibility = View.GONE
        etSearch.setText(result)
        etSearch.setSelection(result.length)//将光标移动到指定位置
        recordSearch()
        presenter.getFunctions(result)
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        //判断是否拥有权限 PERMISSION_GRANTED=0; PERMISSION_DENIED=-1;
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            //已获取权限
            ll_voice.visibility = View.VISIBLE
            closeKeyboard()
        } else {
            //未获取权限
            MaterialDialog.Builder(this)
                .content("在设置中打开所需权限，以正常使用语音识别功能")
                .positiveText("设置")
                .onPositive { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package: URI selects this app's details screen.
                    intent.data = Uri.parse("package:" + this.packageName)
                    startActivity(intent)
                }
                .negativeText(R.string.cancel)
                .show()
        }
    }

    private fun getRecordSearch() {
        presenter.getSearchRecord()
    }

    // The text in the search box becomes the newest record; a text searched again moves there.
    private fun recordSearch() {
        val text = etSearch.text.toString()
        // Example: with records [a, b, c] and text b, remove gives {a, c} and add gives {a, c, b},
        // so setSearchRecord shows b, c, a.
        val set = LinkedHashSet(records)
        set.remove(text)
        set.add(text)
        CacheUtils.putlist(this, "searchRecord", set)
        setSearchRecord(set.toList())
    }

    override fun setSearchRecord(list: List<String>) {
        records = list
        // Rows are cleared first, so each call redraws the whole list.
        fblSearchRecord.removeAllViews()
        // Newest first; a tap searches the record again.
        for (text in list.reversed()) {
            fblSearchRecord.addView(searchEntry(text))
        }
    }

    /**
     * A hot or recorded search: a tap puts its text in the box and searches functions only, not news, even when
     * type is "all". Inflated with no parent; the row sets the layout params on addView.
     */
    private fun searchEntry(text: String): TextView {
        val tv = LayoutInflater.from(this).inflate(R.layout.item_text, null) as TextView
        tv.text = text
        tv.setOnClickListener {
            etSearch.setText(text)
            presenter.getFunctions(text)
        }
        return tv
    }


}
