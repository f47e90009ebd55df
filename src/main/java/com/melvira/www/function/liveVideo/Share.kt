/*
 * Groups the three per-platform share payloads into one value object.
 */
package com.melvira.www.function.liveVideo

data class Share(
    val qq: Qq,
    val wechat: Wechat,
    val weibo: Weibo
)
