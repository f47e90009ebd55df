/*
 * Pairs the home screen's request methods with the view callbacks that take their results. The
 * Presenter's abstract get methods accept query inputs such as an area name, a page and channel, a
 * metro line or a click parameter. View's set methods receive loaded lists, banners, weather and
 * messages. The presenter's methods are internal, so only code in the same module can call them.
 */
package com.melvira.www.main.home.model

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.function.message.bean.MessageListBean

/**
 * Contract between the home screen view and its presenter; the presenter is typed to this View
 * through BasePresenter.
 */
interface HomeContract {

    interface View:BaseView {

        fun setFunctionsList(bean:ArrayList<FunctionsBean>,isSuccess:Boolean)

        fun setDataList(list:ArrayList<NewsBean>)

        fun setDataNewList(list: ArrayList<NewsNewBean>)

        /**
         * Takes the line name and isReturn flag alongside the stations, the same pair getMetro
         * takes, so the view can tell which request the list answers.
         */
        fun setMetro(bean:List<Line>,line:String,isReturn:Boolean)

        fun setVegetables(model:ArrayList<VegetablesListBean>)

        fun setBanner(model: BannerModel)

        fun setNewsViewpager(bean:ArrayList<NewsTypeBean>)

        fun setWeather(bean: WeatherBeanNew)

        fun setBannerAndSceneList(bean: ImagesBean)

        fun setErrorBannerAndSceneList()//获取banner信息和场景列表失败

        fun setSceneView(blockList: List<BlockData>)

        fun setHotitem(bean: List<Kinds>)


        //获取区域资源
        fun setListInfoList(bean: List<ListAppInfoBean>)

        //获取蔬菜海鲜
        fun setVegetablesPrice(model: ArrayList<VegetablesPrice>)

        fun setNewsBlockError()

        //获取消息列表
        fun setMessage(bean: ArrayList<MessageListBean>)




    }

    /**
     * Abstract so each implementation supplies every request; the View type argument binds it to
     * this contract's callbacks.
     */
    abstract  class  Presenter:BasePresenter<HomeContract.View>(){

        //获取区域资源
        internal abstract fun getListAppinfo(areaname:String)

        //获取蔬菜价格
        internal abstract fun getVegetablePrice()

        //获取消息列表
        internal abstract fun getMessageList(pageindex:Int,pagesize:Int)

        internal abstract fun getTempToken()

        internal abstract fun getFunctions()

        /**
         * Takes a channel id as well as a page, unlike getNews, which takes only a page number.
         */
        internal abstract fun getNewsNew(page: Int,channelId:String)

        internal abstract  fun getNews(page: Int)

        internal abstract fun getVegetable()

        internal abstract fun getUserInfo()

        internal abstract fun getWeather(json:String)

        internal abstract fun getBannerImages()

        internal abstract fun getNewsListType()

        internal abstract fun getResourceListPage()

        internal abstract fun getHotItem()

        internal abstract fun addAppclickcount(parameter:String)

        internal abstract fun getMetro(line:String,
                              isReturn:Boolean)

        internal abstract  fun getConfig(parameter:String)

    }
}
