/*
 * Answers login questions from cached strings: logged in means a non-blank "accessToken", and
 * isPrivToken is true only when "privType" is exactly "1".
 */
package com.melvira.www.function.login

import com.melvira.www.util.CacheUtils
import com.melvira.www.util.StringUtil

object LoginManager {

    fun isLogin(): Boolean {
        val token = CacheUtils.getString("accessToken")
        return StringUtil.isNotBlank(token)
    }

    fun isPrivToken(): Boolean {
        if (StringUtil.isNotBlank(CacheUtils.getString("privType"))){
            return CacheUtils.getString("privType") == "1"
        }else{
            return false
        }

    }

}
