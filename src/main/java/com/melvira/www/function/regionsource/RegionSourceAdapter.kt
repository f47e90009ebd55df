/*
 * Binds each Region to a grid cell, showing its name and a selected or unselected icon from its
 * selector flag; the activity resets the data to move the highlight.
 */
package com.melvira.www.function.regionsource

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R

class RegionSourceAdapter(arrays:ArrayList<Region>):BaseQuickAdapter<Region,BaseViewHolder>(R.layout.item_region_source,arrays) {
    override fun convert(helper: BaseViewHolder, item: Region) {
        helper.setText(R.id.name, item.name)
        if(item.selector){
            helper.setImageResource(R.id.select, R.mipmap.ic_region_select)
        }else{
            helper.setImageResource(R.id.select, R.mipmap.ic_region_no_select)
        }
    }
}
