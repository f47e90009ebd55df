package com.melvira.www.function.regionsource

/**
 * Carries a nullable region name and its district id, both reassignable afterwards.
 */
class RegionEvent(name: String?, districtid: String) {
    var name: String? = null
    var districtid: String

    init {
        this.name = name
        this.districtid = districtid
    }
}
