/*
 * Keeps a fixed pool of LinePath objects and hands them out by pointer id. addLinePathWithPointer
 * claims the first path with no pointer, and findLinePathFromPointer finds the path a pointer
 * owns. Both return null when no path matches.
 */
package com.dalrilin.portal.draw

class MultiLinePathManager(maxPointers: Int) {

    var paths: Array<LinePath?> = arrayOfNulls(maxPointers)

    init {
        for (i in 0 until maxPointers) {
            paths[i] = LinePath()
        }
    }

    fun findLinePathFromPointer(idPointer: Int): LinePath? {
        paths.forEach {
            if (it != null && it.isAssociatedToPointer(idPointer)) {
                return it
            }
        }
        return null
    }

    fun addLinePathWithPointer(idPointer: Int): LinePath? {
        paths.forEach {
            if (it != null && it.isDisassociatedFromPointer()) {
                it.associateToPointer(idPointer)
                return it
            }
        }
        return null
    }
}
