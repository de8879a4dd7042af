/*
 * Pairs a recorded stroke with a copy of the paint it was drawn with.
 */
package com.dalrilin.portal.draw

import android.graphics.Paint

data class Action(val path: LinePath, val paint: Paint)
