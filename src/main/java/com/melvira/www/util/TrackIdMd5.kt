/*
 * Returns an MD5 of the cached accessToken, "1", the current epoch milliseconds, the cached userid
 * and the cached code, joined in that order.
 */
package com.melvira.www.util

/*
 *trackId=MD5(accessToken + "1" + 当前时间戳 + id + code)
 */
class TrackIdMd5 {
    companion object {
        fun getTrackId() : String{
           return   MD5AndSHA1Helper.md5(
                CacheUtils.getString("accessToken") + "1" + System.currentTimeMillis() + CacheUtils.getString(
                    "userid"
                ) + CacheUtils.getString("code"))
        }
    }
}
