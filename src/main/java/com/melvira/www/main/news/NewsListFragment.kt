/*
 * Shows news as tabs over a swipeable pager. When its view is created, the fragment registers with
 * EventBus and asks NewsPresenter for the list of news columns. setNewsType rebuilds the tab
 * titles and creates one NewsFragment per column, passing the column id and name as arguments. It
 * then wires a MyAdapter over those lists to the ViewPager and TabLayout. A network event
 * reporting WIFI or NET requests the column list again.
 */
package com.melvira.www.main.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.main.home.model.NewsTypeBean
import com.melvira.www.main.home.view.NewsFragment
import com.melvira.www.main.news.contract.NewsContract
import com.melvira.www.main.news.present.NewsPresenter
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsListFragment : BaseFragment(), NewsContract.View {
    private var mMyAdapter: MyAdapter? = null

    private var presenter = NewsPresenter()
    /**
     * fragmentList and newTitles are parallel lists indexed by page position, and the adapter
     * reads both, so they must stay the same length.
     */
    private val fragmentList: MutableList<Fragment> = ArrayList()
    private var newTitles = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setFragmentView(inflater.inflate(R.layout.fragment_news_list, container, false))

        // This registration is paired with the unregister in onDestroy, and networkChange receives
        // events on the main thread while the fragment is registered.
        EventBus.getDefault().register(this)
        initView()
        return getFragmentView()
    }

    private fun initView() {
        presenter.setView(this)
        presenter.getNewsType()
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only WIFI and NET trigger a reload of the columns; any other value is ignored.
        when (event.networkType) {
            "WIFI", "NET" -> presenter.getNewsType()
            else -> {
            }
        }
    }


    override fun setNewsType(lists: ArrayList<NewsTypeBean>) {
        newTitles.clear()
        fragmentList.clear()
        // Both lists are cleared first, so a repeated response replaces the tabs instead of
        // appending to them. With two columns, the titles and pages end up at positions 0 and 1.
        lists.forEachIndexed { index, _ ->
            newTitles.add(lists[index].columnName)
            fragmentList.add(
                NewsFragment().apply {
                    val bundle = Bundle()
                    // The argument key is spelled chanelId, and whatever reads this argument must
                    // use the same spelling.
                    bundle.putSerializable("chanelId", lists[index].columnId)
                    bundle.putSerializable("title", lists[index].columnName)
                    arguments = bundle
                }
            )
        }


        if (mMyAdapter == null) {
            val tbNews =
                getFragmentView().findViewById<TabLayout>(R.id.tbNews)
            val adapter = MyAdapter(childFragmentManager)
            getFragmentView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
            // Keeps one page on each side of the current one alive, and with
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume.
            getFragmentView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 1
            // setupWithViewPager creates the tabs from the adapter's getPageTitle values.
            tbNews.setupWithViewPager(getFragmentView().findViewById<ViewPager>(R.id.viewPager))
        }
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The fragment manager is asserted non-null with !!. getItem hands back the prebuilt instances
     * from fragmentList, and the state adapter may destroy off-screen pages while keeping their
     * saved state.
     */
    inner class MyAdapter(fm: FragmentManager?):
        FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(pos: Int): CharSequence? {
            return newTitles[pos]
        }
    }
}
