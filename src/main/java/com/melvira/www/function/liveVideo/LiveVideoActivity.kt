/*
 * Shows a titled screen with a tab strip over a ViewPager holding one LiveVideoListFragment.
 * initPresent builds the tabs and title, initData binds the presenter, and the back control
 * finishes the activity. setVideoTabs fills two parallel lists that MyAdapter reads by position.
 * Both view callbacks are empty, so presenter results change nothing here.
 */
package com.melvira.www.function.liveVideo

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class LiveVideoActivity :BaseActivity(),LiveVideoContract.View{

    private var mMyAdapter: MyAdapter? = null
    /**
     * Created with the field but only bound to this activity in initData through setView.
     */
    private var presenter: LiveVideoContract.Presenter = LiveVideoPresenter()
    /**
     * Page titles; MyAdapter.getPageTitle reads index i here for the fragment at index i of
     * fragmentList.
     */
    private var newTitles = arrayListOf<String>()
    private val fragmentList = ArrayList<Fragment>()


    companion object {
        /**
         *启动
         */
        fun start(context: Context) {
            val starter = Intent(context, LiveVideoActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun error() {

    }

    override fun setListVideo(bean: LiveVideoBean) {

    }

    override fun setContentView() {
        setContentView(R.layout.fragment_vegetable)

    }

    override fun initPresent() {
        initView()

    }

    override fun initData() {
        presenter.setView(this,this)

    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }


    }

    private fun initView() {
        setVideoTabs()
        findViewById<TextView>(R.id.titleName).text = "视频会议"
    }


    fun setVideoTabs() {
        // Both lists are cleared and refilled together so they stay aligned; each ends with one
        // entry, so getCount returns 1.
        newTitles.clear()
        fragmentList.clear()
        newTitles.add("视频会议")
        fragmentList.add(LiveVideoListFragment())
        if (mMyAdapter != null) {
            return
        }
        val adapter = MyAdapter(supportFragmentManager)
        // Keeps up to five pages on each side alive; with a single page this limit is never
        // reached.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 5
        findViewById<ViewPager>(R.id.vp).adapter = adapter
        findViewById<TabLayout>(R.id.tabVegetables).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                //未选中之后
                tab.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                var view: TextView =
                    LayoutInflater.from(this@LiveVideoActivity).inflate(R.layout.title_text_layout, null) as TextView
                view.textSize = 16F;
                view.text = tab.text
                tab.customView = view


            }

        })

        // Runs after the adapter is set, so tabs are built at once from getPageTitle.
        findViewById<TabLayout>(R.id.tabVegetables).setupWithViewPager(findViewById(R.id.vp))

    }

    /**
     * Throws if fm is null; only the current fragment reaches resumed.
     */
    inner class MyAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Returns the stored instance, not a new one, so the pager reuses the fragments held in
         * fragmentList.
         */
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
