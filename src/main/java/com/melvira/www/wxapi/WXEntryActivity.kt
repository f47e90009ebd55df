/*
 * Handles WeChat responses through the Umeng callback activity, reading the message a launched
 * mini program sends back.
 */
package com.melvira.www.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
    override fun onResp(resp: BaseResp) {
        // This type check guards the cast below.
        if(resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            val miniProgramResp = resp as WXLaunchMiniProgram.Resp
            val extraData = miniProgramResp.extMsg // 对应小程序组件 <button open-type='launchApp'>中的 app-parameter 属性

        }
        // Runs for every response type, so the base class also handles mini program results.
        super.onResp(resp)
    }
}
