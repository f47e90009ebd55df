/*
 * Hosts two tabs, a vegetable price list and a price index, in one container, and switches between
 * them by hiding both and then showing or adding the chosen one. initPresent must run before
 * setTabSelection, because it stores the fragment manager that setTabSelection dereferences with
 * !!. It also adds the vegetable tab, so tab 0 is visible first. Tapping a title enlarges its text
 * to 18 and shrinks the other to 14 before switching.
 */
package com.melvira.www.function.index

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.github.zackratos.ultimatebar.UltimateBar
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.function.index.fragments.index.IndexFragment
import com.melvira.www.function.index.fragments.vegetables.VegetableFragment
import com.melvira.www.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_vegetindex.*

class VegetableIndexActivity: BaseActivity() {
    // Cached tab fragments; each stays null until it is created or recovered from the fragment
    // manager, and hideFragments skips the null ones.
    private var vegetableFragment: VegetableFragment? = null
    private var indexFragment: IndexFragment? = null
    private var fragmentManager: FragmentManager? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, VegetableIndexActivity::class.java))
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_vegetindex)
    }

    // Applies StatusBarUtil's setting with true on every start, so it is applied again each time
    // the screen becomes visible.
    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarDarkTheme(this, true )
    }

    // Back closes the activity directly rather than calling super.
    override fun onBackPressed() {
        finish()
    }

    // 沉浸式状态栏
    private fun statusBar() {
        UltimateBar.with(this)
                .statusDark(false)
                .create().immersionBar()
    }

    // Ignores the requested colour and applies the UltimateBar immersive setup instead.
    override fun setStatusBar(color: String) {
        statusBar()
    }

    override fun onViewClick() {}

    override fun initPresent() {
        // 获取fragment管理器
        fragmentManager = supportFragmentManager
        // 开启事务
        var transaction = fragmentManager!!.beginTransaction()
        // The vegetable tab is added here so tab 0 shows before any title is tapped; later
        // setTabSelection(0) only shows it again. A recreated activity gets both tabs back from
        // the manager, so they are taken from there and not added a second time.
        vegetableFragment = fragmentManager!!.fragments.filterIsInstance<VegetableFragment>().firstOrNull()
        // The index tab is only looked up here, not added; setTabSelection(1) adds it the first
        // time it is chosen.
        indexFragment = fragmentManager!!.fragments.filterIsInstance<IndexFragment>().firstOrNull()
        if (vegetableFragment == null) {
            vegetableFragment = VegetableFragment()
            transaction.add(R.id.container, vegetableFragment!!)
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // then the change may not be kept when the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun initData() {
        // 蔬菜价格
        titleName.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                titleName.textSize = 18f
                titleIndex.textSize = 14f
                setTabSelection(0)
            }
        })

        // 价格指数
        titleIndex.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                titleIndex.textSize = 18f
                titleName.textSize = 14f
                setTabSelection(1)
            }
        })

        // 返回
        ivBack.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // 关闭当前页面
                finish()
            }
        })

    }

    /**
     * 根据传入的index参数切换fragment显示
     * 0代表蔬菜价格
     * 1代表价格指数
     */
    fun setTabSelection(index: Int) {
        // For example, the first tap on tab 1 hides the vegetable tab and adds a new
        // IndexFragment, and later taps only show it again. An index other than 0 or 1 hides both
        // tabs and leaves the container empty.
        var transaction = fragmentManager!!.beginTransaction()
        hideFragments(transaction)
        when(index) {
            0 -> if (vegetableFragment == null) {
                // 如果 vegetableFragment 为 null，则创建一个并添加到界面上
                vegetableFragment = VegetableFragment()
                transaction.add(R.id.container, vegetableFragment!!)
            } else {
                // 如果vegetableFragment 不为null，则直接将它显示出来
                transaction.show(vegetableFragment!!)
            }
            1 -> if(indexFragment == null) {
                indexFragment = IndexFragment()
                transaction.add(R.id.container, indexFragment!!)
            } else {
                transaction.show(indexFragment!!)
            }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * 将界面上所有的Fragment都设为隐藏
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        vegetableFragment?.let { transaction.hide(it) }
        indexFragment?.let { transaction.hide(it) }
    }
}
