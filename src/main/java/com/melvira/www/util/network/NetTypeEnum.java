/*
 * Four network states, from Wi-Fi down to no connection.
 */
package com.melvira.www.util.network;

public enum NetTypeEnum {
    /**
     * WIFI
     */
    NETTYPE_WIFI,
    /**
     * 3G及以上
     */
    NETTYPE_3G,
    /**
     * 2G
     */
    NETTYPE_2G,
    /**
     * 没网
     */
    NETTYPE_NONETWORK;
}
