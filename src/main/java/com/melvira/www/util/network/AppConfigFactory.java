/*
 * Keeps one process-wide config: getAppConfig returns the registered AppConfigInterface, or else a
 * DefaultAppConfig built at class load.
 */
package com.melvira.www.util.network;

public class AppConfigFactory {

    private static AppConfigInterface mRegisterAppConfig = null;
    private static AppConfigInterface defaultAppConfig = new DefaultAppConfig();

    public static AppConfigInterface getAppConfig()
    {
        return mRegisterAppConfig == null ? defaultAppConfig : mRegisterAppConfig;
    }

    public static void registerAppConfig(AppConfigInterface appConfig)
    {
        // Registering null restores the default.
        AppConfigFactory.mRegisterAppConfig = appConfig;
    }

}
