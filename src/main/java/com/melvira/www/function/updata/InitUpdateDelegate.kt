package com.melvira.www.function.updata

/**
 * isManual true: the user asked for the check, so "already up to date" is shown as well.
 */
class InitUpdateDelegate(val isManual: Boolean)
