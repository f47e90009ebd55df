/*
 * An empty class with no members, constructor parameters or behavior.
 */
package com.melvira.www.network

class RetrofitHelper
