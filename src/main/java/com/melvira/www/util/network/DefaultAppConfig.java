/*
 * Supplies the fixed production defaults for AppConfigInterface. The stage is PRODUCTION, the app,
 * agent and channel ids are empty, no development proxy is set, and the connection and socket
 * timeouts are 10000 and 30000. Only the user id is live: it is read from CacheUtils on each call.
 */
package com.melvira.www.util.network;

import com.melvira.www.util.CacheUtils;

/**
 * Production settings; AppRuntime replaces the stage, app id, agent id, channel and proxy.
 */
public class DefaultAppConfig implements AppConfigInterface {

    @Override
    public Stage getStage() {
        return Stage.PRODUCTION;
    }

    @Override
    public String[] getProxyWhenDevMode() {
        return null;
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getAgentId() {
        return "";
    }

    @Override
    public String getUserId() {
        return CacheUtils.getString("userid");
    }

    @Override
    public String getChannelId() {
        return "";
    }

    @Override
    public boolean isDev() {
        // Derived from getStage, so a subclass that overrides only the stage changes this answer
        // too.
        return getStage() == Stage.DEVELOPMENT;
    }

    @Override
    public int getConnectionTimeout() {
        return 10000;
    }

    @Override
    public int getSocketTimeout() {
        return 30000;
    }
}
