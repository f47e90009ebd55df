/*
 * Bundles twelve String values, among them device, app version, location and network fields, into
 * one immutable value with generated equals and copy.
 */
package com.melvira.www.main

data class OpenAppinfoUpdataBean(
    val trackId: String,
    val deviceType: String,
    val deviceModel: String,
    val appVersion: String,
    val channel: String,
    val latitude: String,
    val longitude: String,
    val localtime: String,
    val networkType: String,
    val osName: String,
    val osVersion: String,
    val resolution: String,
)
