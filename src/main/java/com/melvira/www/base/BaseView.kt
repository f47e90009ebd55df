/*
 * Marker interface with no members that bounds the presenter's view type.
 */
package com.melvira.www.base

interface BaseView
