package com.melvira.www.util.network;

/**
 * Supplies stage, identity, channel and HTTP timeout settings. Obtain the active instance through
 * AppConfigFactory.getAppConfig.
 */
public interface AppConfigInterface {

    /**
     * APP所处生命周期 开发环境 测试环境 预发环境 生产环境
     * @return
     */
    Stage getStage();

    /**
     * 调试环境代理设置
     * @return
     */
    String[] getProxyWhenDevMode();

    /**
     * 应用端标示
     * @return
     */
    String getAppId();

    /**
     * 应用ID
     * @return
     */
    String getAgentId();

    /**
     * 用户id
     * @return
     */
    String getUserId();

    /**
     * 渠道标识
     * @return
     */
    String getChannelId();

    /**
     * 是否为开发模式
     * @return
     */
    boolean isDev();

    /**
     * HTTP链接超时
     * @return
     */
    int getConnectionTimeout();

    /**
     * HTTP数据超时
     * @return
     */
    int getSocketTimeout();

}
