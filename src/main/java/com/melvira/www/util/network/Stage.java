package com.melvira.www.util.network;

/**
 * Deployment stages. AppRuntime matches a stage name against these case-insensitively.
 */
public enum Stage {

    /**
     * DEVELOPMENT 开发环境
     */
    DEVELOPMENT,

    /**
     * TESTING 测试环境
     */
    TESTING,
    /**
     * PRERELEASE 预发布
     */
    PRERELEASE,
    /**
     * PRODUCTION 生产环境
     */
    PRODUCTION;

}
