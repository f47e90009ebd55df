/*
 * Shows a two-option chooser, operator or person, and keeps `type` in step with whichever option
 * is highlighted. `onCreateView` inflates the layout and then calls `init` once. `init` paints the
 * starting state from `type` and wires the click listeners that repaint both options and update
 * `type`. Setting `type` before the view is created preselects an option. The next button reads
 * `type` at click time.
 */
package com.melvira.www.approve

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.BaseFragment

class ApproveIdChoseFragment : BaseFragment() {
    /**
     * Selection flag, where 0 highlights operator. Any other value highlights person on the first
     * paint, but the click listeners only ever store 0 or 1.
     */
    var type = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // `fragmentView` must be assigned before `init` runs, because every lookup there unwraps
        // it with `!!`.
        fragmentView = inflater.inflate(R.layout.fragment_approve_chose, container, false)
        init()
        return fragmentView
    }

    private fun init() {
        // Sets only the first paint. Later changes come from the listeners below, which reuse
        // these same two icon and colour combinations.
        if (type == 0) {
            fragmentView!!.findViewById<ImageView>(R.id.iv_operator).setImageResource(R.mipmap.ic_operator_select)
            fragmentView!!.findViewById<TextView>(R.id.tv_operator).setTextColor(ContextCompat.getColor(requireContext(), R.color.auth_select_color))
            fragmentView!!.findViewById<ImageView>(R.id.iv_person).setImageResource(R.mipmap.ic_person_unselect)
            fragmentView!!.findViewById<TextView>(R.id.tv_person).setTextColor(ContextCompat.getColor(requireContext(), R.color.c_cc))
        } else {
            fragmentView!!.findViewById<ImageView>(R.id.iv_person).setImageResource(R.mipmap.ic_person_select)
            fragmentView!!.findViewById<TextView>(R.id.tv_person).setTextColor(ContextCompat.getColor(requireContext(), R.color.auth_select_color))
            fragmentView!!.findViewById<TextView>(R.id.tv_operator).setTextColor(ContextCompat.getColor(requireContext(), R.color.c_cc))
            fragmentView!!.findViewById<ImageView>(R.id.iv_operator).setImageResource(R.mipmap.ic_operator_unselect)
        }
        fragmentView!!.findViewById<LinearLayout>(R.id.ll_operator).setOnClickListener {
            // This guard makes a tap on the already-selected operator option do nothing.
            if (type != 0) {
                fragmentView!!.findViewById<ImageView>(R.id.iv_operator).setImageResource(R.mipmap.ic_operator_select)
                fragmentView!!.findViewById<TextView>(R.id.tv_operator).setTextColor(ContextCompat.getColor(requireContext(), R.color.auth_select_color))
                fragmentView!!.findViewById<ImageView>(R.id.iv_person).setImageResource(R.mipmap.ic_person_unselect)
                fragmentView!!.findViewById<TextView>(R.id.tv_person).setTextColor(ContextCompat.getColor(requireContext(), R.color.c_cc))
                type = 0
            }
        }
        fragmentView!!.findViewById<LinearLayout>(R.id.ll_person).setOnClickListener {
            // Same guard for person. If `type` was preset to, for example, 2, the first paint
            // shows person, and tapping person repaints the same look and normalises `type` to 1.
            if (type != 1) {
                fragmentView!!.findViewById<ImageView>(R.id.iv_person).setImageResource(R.mipmap.ic_person_select)
                fragmentView!!.findViewById<TextView>(R.id.tv_person).setTextColor(ContextCompat.getColor(requireContext(), R.color.auth_select_color))
                fragmentView!!.findViewById<TextView>(R.id.tv_operator).setTextColor(ContextCompat.getColor(requireContext(), R.color.c_cc))
                fragmentView!!.findViewById<ImageView>(R.id.iv_operator).setImageResource(R.mipmap.ic_operator_unselect)
                type = 1
            }
        }
        fragmentView!!.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            // The bundle takes the value of `type` at the moment of the click, not its value when
            // the view was created.
            val bundle = Bundle()
            bundle.putInt("type", type)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
