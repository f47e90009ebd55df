/*
 * Builds the 民生指数 screen: a title bar with a back button, and a ViewPager of VegetableListFragment
 * pages with matching tabs. After the view is inflated, the presenter is attached and asked for
 * the vegetable types. Its setVegetableType callback fills newTitles and fragmentList, which
 * MyAdapter reads by index to supply the pages and tab titles. The other view callbacks do nothing
 * here.
 */
package com.melvira.www.function.index.fragments.vegetables

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvira.www.R
import com.melvira.www.base.BaseNavFragment

class VegetableFragment : BaseNavFragment(),VegetableContract.View{

    private var presenter: VegetableContract.Presenter =VegetablePresenter()

    private var mMyAdapter: MyAdapter? = null
    /**
     * Tab titles, kept index-aligned with fragmentList, so entry i titles page i.
     */
    private var newTitles = ArrayList<String>()
    private val fragmentList = mutableListOf<Fragment>()

    override fun doCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // fragmentView must be set before initView, which dereferences it throughout.
        fragmentView = inflater!!.inflate(R.layout.fragment_vegetable, container, false)
        initView()
        return fragmentView!!

    }

    private fun initView() {
        val color = ContextCompat.getColor(requireContext(), R.color.white)
        fragmentView!!.findViewById<ConstraintLayout>(R.id.clMain).setBackgroundColor(color)

        val drawable = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_back)
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to its minimum size.
        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

        fragmentView!!.findViewById<TextView>(R.id.ivBack).setCompoundDrawables(drawable, null, null, null)
        fragmentView!!.findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }

        fragmentView!!.findViewById<TextView>(R.id.titleName).setText("民生指数")
        fragmentView!!.findViewById<TextView>(R.id.titleName).setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color))

        // The view is attached before the request so the presenter's callback has a target.
        presenter.setView(this)
        presenter.getVegetableType()

    }

    override fun setVegetableType(bean: VegetableTypeBean) {
        // Both lists are cleared and refilled together so their indices keep matching; an empty
        // bean leaves zero pages and zero tabs.
        newTitles.clear()
        fragmentList.clear()
        for (i in 0 until bean.size) {
            newTitles.add(bean[i].catalog)
            fragmentList.add(VegetableListFragment().apply {
                arguments = Bundle().apply {
                    // Each page learns its category through the catalog argument.
                    putSerializable("catalog",bean[i].catalog)
                }
            })
        }
        if (null != mMyAdapter) {

        } else {
            val tabLayout = fragmentView!!.findViewById<TabLayout>(R.id.tabLayout)
            val adapter = MyAdapter(childFragmentManager)
            // Up to five pages on each side of the current one stay attached instead of being
            // destroyed and rebuilt.
            fragmentView!!.findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 5
            fragmentView!!.findViewById<ViewPager>(R.id.vp).adapter = adapter

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                // The selected tab shows a custom 15sp TextView with the tab text. Unselecting
                // clears it, so the tab falls back to its default title view.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val textView =
                        LayoutInflater.from(context).inflate(R.layout.title_text_layout, null) as TextView
                    textView.textSize = 15f
                    textView.text = tab.text
                    tab.customView = textView
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

            })

            // Creates one tab per adapter page, titled by getPageTitle, and keeps tab and page
            // selection in step.
            tabLayout.setupWithViewPager(fragmentView!!.findViewById<ViewPager>(R.id.vp))

        }
    }

    override fun setVegetableName(bean: VegetableTypeBean) {
    }

    override fun setFoodMarketList(position: Int, bean: FoodMarketBean) {
    }

    override fun error() {
    }

    inner class MyAdapter(fm: FragmentManager?) :
        FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.count()
        }

        override fun getPageTitle(pos: Int): CharSequence {
            return newTitles[pos]
        }
    }
}
