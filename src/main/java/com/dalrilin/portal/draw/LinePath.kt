package com.dalrilin.portal.draw

import android.graphics.Path
import kotlin.math.abs

/**
 * Private, so only code in this file can read it.
 */
private const val TOUCH_TOLERANCE = 4f

/**
 * A stroke bound to one pointer id; -1 means no pointer owns it.
 */
class LinePath() : Path() {

    private var idPointer = -1
    private var lastX = 0f
    private var lastY = 0f

    constructor(other: LinePath) : this() {
        set(other)
        idPointer = other.idPointer
        lastX = other.lastX
        lastY = other.lastY
    }

    fun associateToPointer(idPointer: Int) {
        this.idPointer = idPointer
    }

    fun disassociateFromPointer() {
        idPointer = -1
    }

    fun isAssociatedToPointer(idPointer: Int) = this.idPointer == idPointer

    fun isDisassociatedFromPointer() = idPointer == -1

    fun touchStart(x: Float, y: Float) {
        reset()
        moveTo(x, y)
        lastX = x
        lastY = y
    }

    /**
     * Smooths with a quad to the midpoint; moves shorter than TOUCH_TOLERANCE on both axes add nothing.
     */
    fun touchMove(x: Float, y: Float) {
        if (abs(x - lastX) >= TOUCH_TOLERANCE || abs(y - lastY) >= TOUCH_TOLERANCE) {
            quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
        }
    }

    override fun reset() {
        super.reset()
        lastX = 0f
        lastY = 0f
    }
}
