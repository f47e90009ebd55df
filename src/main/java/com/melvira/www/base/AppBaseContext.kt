/*
 * Application that, when created, stores itself in the companion fields, registers the runtime
 * config and builds one OkHttp client from that config's timeouts, then gives that client to both
 * OkHttpUtils and Glide before starting toasts, the network monitor, the face SDK and the push
 * click handler. When the JVM property backend.url is set, the client also carries an interceptor
 * that sends requests for the listed backend hosts to that base URL. The order in onCreate
 * matters, because createOkHttpClient reads the config registered just before it.
 */
package com.melvira.www.base

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.baidu.idl.face.platform.FaceSDKManager
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.hjq.toast.ToastUtils
import com.melvira.www.function.notification.GKNotificationClickHandler
import com.melvira.www.util.Config
import com.melvira.www.util.network.AppConfigFactory
import com.melvira.www.util.network.AppRuntime
import com.melvira.www.util.network.NetworkMonitorManager
import com.umeng.message.PushAgent
import com.zhy.http.okhttp.OkHttpUtils

import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class AppBaseContext : Application() {

    // Its own JVM name: the framework's Context already has a hidden getMainThreadHandler().
    @get:JvmName("getAppMainThreadHandler")
    val mainThreadHandler = Handler(Looper.getMainLooper())

    val application: Application
        get() = this

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext = this
        // Must run before createOkHttpClient, which reads its timeouts through
        // AppConfigFactory.getAppConfig().
        AppConfigFactory.registerAppConfig(AppRuntime())
        val client = createOkHttpClient()
        OkHttpUtils.initClient(client)
        // Glide loads its pictures through the same client, so backend.url reaches them too.
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
        ToastUtils.init(this)
        NetworkMonitorManager.getInstance().init(this)
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName)
        PushAgent.getInstance(this).setNotificationClickHandler(GKNotificationClickHandler)
    }

    private fun createOkHttpClient(): OkHttpClient {
        val config = AppConfigFactory.getAppConfig()
        // The config values are taken as milliseconds, and socketTimeout serves as both the read
        // and the write timeout.
        val builder = OkHttpClient.Builder()
            .connectTimeout(config.connectionTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(config.socketTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(config.socketTimeout.toLong(), TimeUnit.MILLISECONDS)
        // -Dbackend.url=http://127.0.0.1:8089 sends the backend requests to that server instead.
        val backendUrl = System.getProperty("backend.url")
        // With the property absent or empty, no interceptor is added and every request goes to its
        // own host.
        if (!backendUrl.isNullOrEmpty()) {
            // HttpUrl.get throws IllegalArgumentException for a value it cannot parse, and that
            // exception would escape onCreate.
            builder.addInterceptor(backendInterceptor(HttpUrl.get(backendUrl)))
        }
        return builder.build()
    }

    /**
     * Moves requests for the backend hosts onto base, keeping their path (after base's own path)
     * and query.
     */
    private fun backendInterceptor(base: HttpUrl) = Interceptor { chain ->
        val request = chain.request()
        val url = request.url()
        // The host must match a set entry exactly, so a subdomain of a listed host is passed
        // through unchanged.
        if (url.host() in BACKEND_HOSTS) {
            val target = url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .encodedPath(base.encodedPath().trimEnd('/') + url.encodedPath())
                .build()
            // Only the URL is replaced; the method, headers and body carry over through
            // newBuilder.
            chain.proceed(request.newBuilder().url(target).build())
        } else {
            chain.proceed(request)
        }
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AppBaseContext

        /**
         * Nullable Context, set at the same moment as instance.
         */
        var mContext: Context? = null

        /**
         * Hosts of the app's backend URLs (RemoteApiClient, PublicRequest, Variable) and of the pictures it loads from
         * the backend.
         */
        private val BACKEND_HOSTS = setOf(
            "api.urbanhub.example",
            "api.example",
            "app-server.example",
            "service.example",
            "appraise-service.example",
            "portal.example",
            "app.example",
            "cms.metroportal.example",
            "wellness.metroportal.example",
            "api-cn.ronghub.com",
            "203.0.113.10"
        )
    }
}
