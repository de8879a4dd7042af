package com.dalrilin.portal.draw

/**
 * Private, so only code in this file can read it.
 */
private const val TOUCH_TOLERANCE = 4f
