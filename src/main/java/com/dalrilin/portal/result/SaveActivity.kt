package com.dalrilin.portal.result

/**
 * Android package name of the Instagram app.
 */
const val INSTAGRAM_PACKAGE = "com.instagram.android"
