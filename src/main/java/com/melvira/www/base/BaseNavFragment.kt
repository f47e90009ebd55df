/*
 * Base fragment that builds its view once through the abstract doCreateView, then returns that
 * same instance on each later onCreateView, so view state survives recreation.
 */
package com.melvira.www.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseNavFragment : Fragment() {

    var fragmentView: View? = null
    protected var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // 复用已创建的视图，先从旧父布局中移除
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (fragmentView == null) {
            fragmentView = doCreateView(inflater, container, savedInstanceState)
        } else {
            // A view still attached to an old parent cannot be added to a new container, so it is
            // detached first.
            val parent = fragmentView!!.parent as? ViewGroup
            parent?.removeView(fragmentView)
        }
        return fragmentView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves activity null when the context is not an Activity.
        activity = context as? Activity

    }

    abstract fun doCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

}
