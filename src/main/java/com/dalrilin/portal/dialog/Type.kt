/*
 * Two values, LEFT and RIGHT, used as the type of a DialogModel.
 */
package com.dalrilin.portal.dialog

enum class Type {
    LEFT, RIGHT
}
