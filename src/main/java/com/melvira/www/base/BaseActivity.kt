/*
 * Abstract activity that adds nothing to BaseFragmentActivity.
 */
package com.melvira.www.base

abstract class BaseActivity : BaseFragmentActivity()
