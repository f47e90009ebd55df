/*
 * Bundles five Img lists, one each for banner, special and startup categories.
 */
package com.melvira.www.main.home.model

data class ImagesBean(
    val listBanner: List<Img>,
    val listComprehensiveSpecial: List<Img>,
    val listExerciseSpecial: List<Img>,
    val listSpecial: List<Img>,
    val startupHomepageList: List<Img>
)
