/*
 * Second name for InitAppUpdateCallback; either name can be used.
 */
package com.melvira.www.function.updata

typealias IUpdateCallbackImpl = InitAppUpdateCallback
