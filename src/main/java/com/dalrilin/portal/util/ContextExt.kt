/*
 * Context helpers for screen size, dp-to-pixel conversion, and resolving a content Uri to a file
 * path through MediaStore.
 */
package com.dalrilin.portal.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

fun Context.getScreenWidthPx() = resources.displayMetrics.widthPixels

fun Context.getScreenHeightPx() = resources.displayMetrics.heightPixels

/**
 * The result is truncated: at density 1.5, 5 dp gives 7.5 and becomes 7 px.
 */
fun Context.dp2px(value: Int) = (value * resources.displayMetrics.density).toInt()

fun Context.pathFromUri(uri: Uri?): String? {
    if (uri == null) {
        return null
    }

    var cursor: Cursor? = null
    var result: String? = null

    // Any failure, including a null or empty cursor, is printed and yields null; the cursor is
    // closed in every case.
    try {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        cursor = contentResolver.query(uri, proj, null, null, null)
        val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        result = cursor.getString(columnIndex)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        cursor?.close()
    }

    return result
}
