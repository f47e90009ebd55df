/*
 * Declares an event that carries a mutable, nullable title and content.
 */
package com.melvira.www.event

class PushEvent (var title: String?, var content: String?)
