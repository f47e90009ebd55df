/*
 * One metadata item with its coding, data type, value, names and type, all kept as strings.
 */
package com.melvira.www.main.home.model

data class MetaMessageData(
    //编码
    val metadataCoding: String,
    //数据类型
    val metadataDataType: String,
    //数据值
    val metadataValue: String,
    val metadataName: String,
    val metadataShortName: String,
    val metadataType: String
)
