/*
 * Shows the user's messages as a paged list. initData links the presenter and the adapter and asks
 * for page 1. Each page's rows arrive through setMessage, which appends them to modelList, the
 * list the adapter was given. Scrolling to the bottom raises page and asks again, until a short
 * page sets isLast. A tap opens the detail screen, and onTouch then marks that message read on the
 * server, setting isread to 1 when the reply reports success.
 */
package com.melvira.www.function.message

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.zackratos.ultimatebar.UltimateBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.message.adapter.MessageCenterAdapter
import com.melvira.www.function.message.bean.MessageDetailBean
import com.melvira.www.function.message.bean.MessageListBean
import com.melvira.www.function.message.contart.MessageCenterContract
import com.melvira.www.function.message.present.MessageCenterPresenter
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.GsonUtil

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_message_center.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageCenterActivity : BaseActivity(), MessageCenterContract.View, OnLoadMoreListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageCenterActivity::class.java))
        }
    }

    private var adapter: MessageCenterAdapter? = null

    private var presenter: MessageCenterContract.Presenter = MessageCenterPresenter()

    private var modelList: MutableList<MessageListBean> = mutableListOf()

    private var page: Int = 1

    /**
     * Set once a page returns fewer than limit rows; after that, onLoadMore asks for no more
     * pages.
     */
    private var isLast: Boolean = false

    private var limit: Int = 10

    override fun setContentView() {
        setContentView(R.layout.activity_message_center)
        // Registration happens here and is undone in onDestroy, so networkChange receives events
        // only while this screen exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Other network types are ignored; on WIFI or NET the current page is fetched again. Its
        // rows, if it had come, are dropped first, as its answer adds them again.
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            // The current page starts at index (page - 1) * limit, so with page 3 and limit 10 it
            // starts at 20. minOf caps that start at the list size, so if only 15 rows were loaded
            // the range is empty and nothing is cleared.
            modelList.subList(minOf((page - 1) * limit, modelList.size), modelList.size).clear()
            adapter?.notifyDataSetChanged()
            presenter.getMessageList(page, limit)
        }
    }

    override fun setStatusBar(color: String) {
        statusBar()
    }

    private fun statusBar() {
        UltimateBar.with(this)
                .statusDark(false)
                .create()
                .immersionBar()
    }

    override fun initPresent() {
        titleName.text = "我的消息"
    }

    override fun onViewClick() {
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        presenter.mContext = this
        presenter.setView(this)
        // mutableListOf gives an ArrayList on the JVM, so this cast succeeds and the adapter is
        // handed modelList itself.
        adapter = MessageCenterAdapter(this, modelList as ArrayList<MessageListBean>)

        rvMessage.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvMessage.itemAnimator = DefaultItemAnimator()
        rvMessage.adapter = adapter
        presenter.getMessageList(page, limit)
        refreshLayout.setOnLoadMoreListener(this)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setRefreshFooter(ClassicsFooter(this))

        adapter!!.setOnItemClickListener { _, _, position ->
            ActivityIntel.gotoMessageCenterDetailActivity(this@MessageCenterActivity, modelList[position].id.toString(), modelList[position].message_title, modelList[position].message_des)
            // Marks the tapped message read, passing its position so the matching row can be
            // updated when the reply comes.
            onTouch(modelList[position].id, position)
        }
    }

    override fun setMessage(bean: ArrayList<MessageListBean>) {
        // A page shorter than limit is the last one. With limit 10, a page of 4 rows sets isLast
        // and still shows them. A page of 0 rows shows the empty view only when nothing was loaded
        // before.
        if (limit > bean.size) {
            isLast = true
            if (bean.isEmpty() && modelList.isEmpty()) {
                empty.visibility = View.VISIBLE
                return
            } else if (bean.isEmpty()) {
                return
            } else {
                empty.visibility = View.GONE
            }
        }
        modelList.addAll(bean)
        adapter?.setNewData(modelList)
        adapter?.notifyDataSetChanged()
    }

    override fun setMessageDetail(bean: MessageDetailBean) {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The footer's loading state ends at once; the next page's rows arrive later through
        // setMessage.
        refreshLayout.finishLoadMore()
        if (!isLast) {
            page++
            presenter.getMessageList(page, limit)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    fun onTouch(messageId: Int, position: Int) {
        Observable.just(messageId.toString())
                .map {
                    // The blocking execute() runs wherever BaseApi.getScheduler places the stream.
                    // A null body throws here and goes to the error handler below.
                    RemoteApiClient.getReadmessage(it).execute().body()!!.string()
                }
                .compose(BaseApi.getScheduler())
                .subscribe({
                    try {
                        // Only the success flag is read. A parse failure is caught and printed,
                        // and the row stays unread.
                        val baseResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<*>>(it, BaseHttpResponse::class.java)
                        if (baseResponse.success) {
                            // The row is marked read locally only after the server reports
                            // success.
                            modelList[position].isread = 1
                            adapter?.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, {
                    // A failed request is printed the same way and the row stays unread.
                    it.printStackTrace()
                })
    }
}
