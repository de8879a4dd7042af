/*
 * Pairs a saved image file with the action requested once it is written.
 */
package com.dalrilin.portal.result

import java.io.File

data class SaveInfo(val file: File, val type: Save)
