/*
 * Hosts the feedback screen: initPresent calls cameraPermissions, wires the back control inside
 * the bar view and sets the title. start packs the picker options and the selected position into
 * the launching Intent.
 */
package com.melvira.www.function.feedback

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.main.feedback.OptionsPickerInfo

class FeedBackActivity : BaseActivity(){
    override fun setContentView() {
        setContentView(R.layout.activity_feedback)
    }

    override fun initPresent() {
        cameraPermissions()
        // ivBack and titleName are looked up inside bar, not the whole window, so they must sit
        // within that view.
        val bar = findViewById<View>(R.id.bar)
        bar.findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        bar.findViewById<TextView>(R.id.titleName).text = "反馈建议"
    }

    override fun initData() {

    }

    override fun onViewClick() {

    }

    companion object{
        fun start(context: Context,optionsPickerData: List<OptionsPickerInfo>,position:Int){
            val intent = Intent(context,FeedBackActivity::class.java)
            // The list goes in under the key options and the index under position, so any reader
            // must use these same keys.
            intent.putParcelableArrayListExtra("options", optionsPickerData as ArrayList<OptionsPickerInfo>)
            intent.putExtra("position",position)
            context.startActivity(intent)
        }
    }
}
