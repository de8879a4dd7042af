/*
 * Names the three actions a finished save can lead to.
 */
package com.dalrilin.portal.result

enum class Save {
    SAVE, INSTA, SHARE
}
