/*
 * Holds one app-update record, including version, download url and force flag.
 */
package com.melvira.www.function.updata

data class Data (val ceatetime:String,val code:Int,val content:String,val create_user:String,val des:String,val devicetype:Int,val forcestatus:Int,val url:String,val version:String)
