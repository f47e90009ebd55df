/*
 * Shows a grid of areas to pick from beside a short weather strip, and reports the picked area
 * when the screen closes. The presenter loads the areas and passes them back through setDataList.
 * That method appends them to regions, the list the adapter shows, and marks the one whose name
 * matches the name passed in. Tapping a cell makes it the only selected one, stores its name and
 * districtid, and finishes the screen; onDestroy then posts those values. The weather strip comes
 * only from the intent extras.
 */
package com.melvira.www.function.regionsource

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.main.home.model.WeatherBean
import kotlinx.android.synthetic.main.activity_region_source.*
import kotlinx.android.synthetic.main.item_weather.view.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

class RegionSourceActivity : BaseActivity(),RegionSourceContract.View {

    companion object{
        /**
         * The weathers, when given, go with the name in the intent and fill the weather strip.
         */
        fun start(name:String,context: Context,weathers:ArrayList<WeatherBean>?){
            val intent= Intent(context,RegionSourceActivity::class.java)
            intent.putExtra("name",name)
            val bundle = Bundle()
            // A null list is stored as a null extra; the as? cast in initPresent then leaves
            // weathers empty, and setWeather hides the strip.
            bundle.putSerializable("weathers",weathers)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_region_source)
    }

    var presenter: RegionSourcePresenter = RegionSourcePresenter()
    var adapter:RegionSourceAdapter?=null
    var name:String?=null

    override fun initPresent() {
        presenter.setView(this,this)
        presenter.getListArea()
        titleName.text="区域"
        // This name decides which area starts selected in setDataList, and it is what onDestroy
        // posts if no cell is tapped.
        name=intent.getStringExtra("name")
        tvToDayArea.text=name
        (intent.getSerializableExtra("weathers") as? ArrayList<WeatherBean>)?.let { weathers=it }

    }

    override fun initData() {

        recyclerView.layoutManager=GridLayoutManager(this,3)
        // The adapter wraps the regions list itself, so entries that setDataList appends show up
        // after notifyDataSetChanged without building a new adapter.
        adapter=RegionSourceAdapter(regions as ArrayList<Region>)
        adapter?.setOnItemClickListener { adapter, view, position ->
            regions.forEachIndexed { index, region ->
                region.selector= index==position
                // Only the tapped index passes, so name and districtid end up holding that
                // region's values.
                if(region.selector){
                    name=region.name
                    districtid=region.districtid
                }
            }
            adapter.setNewData(regions)
            finish()
        }
        recyclerView.adapter=adapter

        //天气
        setWeather()
    }

    private fun setWeather() {
        //天气
        if(weathers.isEmpty()){
            llWeather.visibility=View.GONE
        }else{
            llWeather.visibility=View.VISIBLE
        }
        // Each entry is placed by its hours offset: 0 fills today's panel and the first cell,
        // while 24, 48 and 72 fill the next three cells. Any other offset is skipped.
        weathers.forEachIndexed { index, weatherBean ->
            when(weatherBean.hours){
                0->{
                    tvToDayTem.text=weatherBean.temperature
                    // Long weather names are shortened for today's label, and any value other than
                    // the three listed shows as 阴.
                    val weatherName=when(weatherBean.weather){
                        "晴天"->"晴"
                        "下雪"->"雪"
                        "雨天"->"雨"
                        else->"阴"
                    }
                    tvToDayWeather.text=weatherName
                    ivToDayWeather.setImageResource(getWeatherImage(weatherBean.day_weather))
                    val calendar= Calendar.getInstance()
                    var month=calendar.get(Calendar.MONTH)+1
                    val day=calendar.get(Calendar.DAY_OF_MONTH)
                    // Calendar months start at 0, hence the +1 above. Month and day are padded to
                    // two digits, so March 7 becomes 03月07日.
                    tvToDayDate.text="${if(month>9) "" else "0"}${month}月${if(day>9) "" else "0"}${day}日"

                    weather1.ivDate.text="今天"
                    weather1.ivWeather.setImageResource(getWeatherImage(weatherBean.day_weather))
                    weather1.tvTem.text="${weatherBean.max_temp}/${weatherBean.min_temp}"
                }
                24->{
                    weather2.ivDate.text="${getDayOfWeek(1)}"
                    weather2.ivWeather.setImageResource(getWeatherImage(weatherBean.day_weather))
                    weather2.tvTem.text="${weatherBean.max_temp}/${weatherBean.min_temp}"
                }
                48->{
                    weather3.ivDate.text="${getDayOfWeek(2)}"
                    weather3.ivWeather.setImageResource(getWeatherImage(weatherBean.day_weather))
                    weather3.tvTem.text="${weatherBean.max_temp}/${weatherBean.min_temp}"
                }
                72->{
                    weather4.ivDate.text="${getDayOfWeek(3)}"
                    weather4.ivWeather.setImageResource(getWeatherImage(weatherBean.day_weather))
                    weather4.tvTem.text="${weatherBean.max_temp}/${weatherBean.min_temp}"
                }

            }
        }
    }
    private val weekList = arrayOf("周一","周二","周三","周四","周五","周六","周日")
    //获取周几
    private fun getDayOfWeek(time:Int):String? {
        val date = Date()
        val cal = Calendar.getInstance()
        cal.setTime(date)
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Monday=1 through
        // Saturday=6 and Sunday=0. Then, for example, Monday with time 1 gives 2 and weekList[1]
        // 周二, while Saturday with time 2 gives 8, which wraps to weekList[0] 周一.
        var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1
        dayOfWeek+=time
        if(dayOfWeek>7) return weekList[dayOfWeek-8]
        return  weekList[dayOfWeek-1]
    }
    //获取天气对应图标
    private fun getWeatherImage(weather: String?):Int{
        val arrays = arrayOf(R.mipmap.ic_qingtian,R.mipmap.ic_duoyun,R.mipmap.ic_yutian, R.mipmap.ic_leidian, R.mipmap.ic_xuetian)
        val list=arrays.toList()
        // A null weather is matched as empty text and falls to 0, as does any name not listed.
        return when(weather?:""){
            "晴天"->list[0]
            "阴多云"->list[1]
            "雨天"->list[2]
            "雷"->list[3]
            "下雪"->list[4]
            else->0
        }
    }


    override fun onViewClick() {
        ivBack.setOnClickListener {
            finish()
        }
        titleName.text="区域"
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is posted on every destroy, so going back without a tap sends the starting name and
        // an empty districtid.
        EventBus.getDefault().post(RegionEvent(name,districtid))
    }

    override fun setDataList(list: ArrayList<RegionSourceBean>) {
        list.forEach {
            // An area starts selected when its areaname equals the name from the intent.
            regions.add(Region(it.areaname,it.areaname==name,it.districtid))
        }
        adapter?.notifyDataSetChanged()
    }
   private var regions: MutableList<Region> = ArrayList()

    //天气
    private var weathers: MutableList<WeatherBean> = ArrayList()
    var districtid: String =""
}
