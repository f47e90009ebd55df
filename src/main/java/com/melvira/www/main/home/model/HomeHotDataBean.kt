package com.melvira.www.main.home.model

/**
 * One entry of the cached "recordAppInfo" set: the id of a recently opened app, stored as a string.
 */
typealias HomeHotDataBean = String
