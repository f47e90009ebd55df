/*
 * Declares an event type with no fields, so only its class carries meaning.
 */
package com.melvira.www.event

class LoadSuccessEvent
