/*
 * Checks that calls made through RemoteApiClient are answered by the test backend: an area-list
 * request answered asynchronously through a StringCallback, then a synchronous captcha-image
 * request whose status, content type and stored captcha are checked.
 */
package com.melvira.www

import com.melvira.www.network.api.RemoteApiClient
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendSettingTest : AppTest() {

    @Test
    fun requestsToTheCodesHostsReachTheStandIn() {
        var body: String? = null
        RemoteApiClient.getListArea(object : StringCallback() {
            // The error branch also sets body, so waitUntil ends on a failure too, and the
            // assertion below then prints the error text as its message.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                body = "error $e"
            }

            override fun onResponse(response: String?, id: Int) {
                body = response
            }
        })
        waitUntil { body != null }
        assertTrue(body, body!!.contains("红谷滩区"))

        // the fixed address in the code goes to the stand-in too: the captcha image it serves
        val image = RemoteApiClient.sendImgCode().execute()
        assertEquals(200, image.code())
        assertEquals("image/png", image.header("Content-Type"))
        // The backend's store keeps the captcha it served under the request name, so a non-null
        // entry shows that the image came from it.
        assertTrue(backend.store.lastCaptcha("sendImgCode") != null)
    }
}
