/*
 * An empty class, so only its type tells this event apart.
 */
package com.renvivex.picbook.base.event

class LogoutEvent
