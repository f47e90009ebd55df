/*
 * Groups MetaMessageData items under one domain, named and identified by strings.
 */
package com.melvira.www.main.home.model

data class Metadata(
    val metadata: List<MetaMessageData>,
    val domainMetadataName:String,
    val domainMetadataId:String
)
