/*
 * Memory cache of drawable bitmaps keyed by resource name. getBitmap returns cached entries and
 * otherwise decodes the drawable and stores it, and clearAll empties the cache.
 */
package com.dalrilin.portal.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

class LruCacheBitmap(val context: Context) {

    private val lruCache: LruCache<String, Bitmap>

    init {
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        // For example, a 256 MB heap gives 262144 KB, so the cache holds up to 65536 KB of
        // bitmaps.
        val cacheSize = maxMemory / 4 // a quarter of the available memory, in kilobytes
        lruCache = object : LruCache<String, Bitmap>(cacheSize) {
            override fun sizeOf(key: String, bitmap: Bitmap): Int {
                // The cache size is measured in kilobytes rather than number of items.
                return bitmap.byteCount / 1024
            }
        }
    }


    fun getBitmap(drawableName: String): Bitmap? {
        // A null decode is not stored, so a missing drawable is decoded again on every call.
        return if (lruCache.get(drawableName) == null) {
            decodeDrawable(drawableName)
        } else lruCache.get(drawableName)
    }

    fun clearAll() {
        lruCache.evictAll()
    }

    private fun decodeDrawable(drawableName: String): Bitmap? {
        val image = BitmapFactory.decodeResource(context.resources, context.resources.getIdentifier(drawableName,
                "drawable", context.packageName))
        image?.let { lruCache.put(drawableName, it) }
        return image
    }

}
