/*
 * Three connectivity kinds reported by the state checks, with NONE as every fallback.
 */
package com.melvira.www.util.network.enums

enum class NetworkState {
    /**
     * WIFI下
     */
    WIFI,

    /**
     * 蜂窝数据（移动数据）
     */
    CELLULAR,

    /**
     * 没有网络
     */
    NONE
}
