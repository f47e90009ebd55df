/*
 * Supplies the app's runtime configuration on top of DefaultAppConfig: a static block fixes the
 * stage at class load, getStage reports it, and getChannelId reads the install channel from the
 * manifest through the context held by AppBaseContext.
 */
package com.melvira.www.util.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melvira.www.base.AppBaseContext;

/**
 * APP运行配置
 */
public class AppRuntime extends DefaultAppConfig implements AppConfigInterface {

    /**
     * Mutable global that starts as Wi-Fi; nothing in this class changes it.
     */
    public static NetTypeEnum NET_TYPE = NetTypeEnum.NETTYPE_WIFI;

    public static final int LANDING_PAGE_TIME = 4000; // 开屏停留时间

    /**
     * Every branch of the static block assigns it, so it is non-null once the class has loaded.
     */
    private static Stage STAGE = null;

    private static final String APP_ID = "cytedor";


    public static String APP_KEY = "";

    /**
     * 标识首页停留在哪个 tab
     */
    public static int MAINTABINDEX = 0;

    /**
     * 标识首页。  新 停留在哪个 新分类 tab
     */
    public static int NEWSTABINDEX = 0;

    /**
     * 调试环境的代理
     */
    private static final String[] PROXY = null;


    static {
        // stageName is DEVELOPMENT's own name, so the first branch matches and STAGE is
        // DEVELOPMENT; other names would map case-insensitively, with PRODUCTION as the fallback.
        String stageName = Stage.DEVELOPMENT.toString();
        if (Stage.DEVELOPMENT.toString().equalsIgnoreCase(stageName)) {
            STAGE = Stage.DEVELOPMENT;
            APP_KEY = "";
        } else if (Stage.TESTING.toString().equalsIgnoreCase(stageName)) {
            STAGE = Stage.TESTING;
            APP_KEY = "";
        } else if (Stage.PRERELEASE.toString().equalsIgnoreCase(stageName)) {
            STAGE = Stage.PRERELEASE;
            APP_KEY = "";
        } else if (Stage.PRODUCTION.toString().equalsIgnoreCase(stageName)) {
            STAGE = Stage.PRODUCTION;
            APP_KEY = "";
        } else {
            STAGE = Stage.PRODUCTION;
            APP_KEY = "";
        }
    }

    /**
     * 当前APP所处生命周期
     */
    @Override
    public Stage getStage() {
        return STAGE;
    }

    @Override
    public String getChannelId() {
        // A missing metadata bundle or a failed lookup returns this empty string, while a bundle
        // without InstallChannel yields null from getString.
        String appMetaData = "";
        try {
            PackageManager packageManager = AppBaseContext.Companion.getMContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AppBaseContext.Companion.getMContext().getPackageName(),
                    PackageManager.GET_META_DATA);// 此处一定要传的参数为： PackageManager.GET_META_DATA
            if (applicationInfo.metaData != null) {
                appMetaData = applicationInfo.metaData.getString("InstallChannel");
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return appMetaData;
    }

    @Override
    public String[] getProxyWhenDevMode() {
        // PROXY is a null constant, so this returns null.
        return PROXY;
    }


    @Override
    public String getAgentId() {
        return "";
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

}
