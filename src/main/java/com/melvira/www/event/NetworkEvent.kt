/*
 * Declares an event that carries one mutable, nullable network type string.
 */
package com.melvira.www.event

class NetworkEvent(var networkType: String?)
