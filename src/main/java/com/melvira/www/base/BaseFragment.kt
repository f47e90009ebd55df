/*
 * Base fragment that records its host Activity and Context when attached and offers a helper to
 * hide the soft keyboard. fragmentView is lateinit, so a subclass must assign it before
 * getFragmentView reads it, or an UninitializedPropertyAccessException is thrown.
 */
package com.melvira.www.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(){
    protected var activity: Activity? = null
    lateinit var fragmentView: View
    @JvmName("fragmentView") fun getFragmentView(): View = fragmentView
    @JvmName("fragmentView") fun setFragmentView(view: View) { fragmentView = view }
    var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    fun closeKeyboard() {
        // requireActivity throws when the fragment is detached; peekDecorView gives null before a
        // decor view exists, and then there is no window token to hide the keyboard from.
        val view: View? = requireActivity().window.peekDecorView()
        if (view != null) {
            val inputManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
