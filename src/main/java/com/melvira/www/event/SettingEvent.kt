/*
 * Declares an event that carries one mutable, nullable type string.
 */
package com.melvira.www.event

class SettingEvent(var type: String?)
