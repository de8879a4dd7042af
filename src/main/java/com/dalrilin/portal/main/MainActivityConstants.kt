@file:JvmName("MainActivityKt")

package com.dalrilin.portal.main

const val GALLERY_REQ_CODE = 100
const val CROP_REQ_CODE = 15
/**
 * EditActivity sets no result, so the mask is applied again on any return with this code.
 */
const val EDIT_REQ_CODE = 16

/**
 * These values tell which entry point asked for a gallery image. FROM_TAB is passed on selecting
 * the gallery tab.
 */
const val FROM_TAB = 0
const val FROM_CUSTOM_BG = 1
const val FROM_CUSTOM_INTENT = 2
