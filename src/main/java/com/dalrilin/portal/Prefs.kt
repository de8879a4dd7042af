/*
 * Exposes two stored settings as properties backed by delegates from the extension functions
 * below. Each read calls `getBoolean` or `getInt` with the default, and each write commits through
 * an asynchronous `apply()`, so nothing is cached in this class.
 */
package com.dalrilin.portal

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

class Prefs(preferences: SharedPreferences) {

    /**
     * False until set to true.
     */
    var leftReview: Boolean by preferences.booleanPreference(LEFT_REVIEW, false)
    /**
     * Falls back to the `LightTheme` style id when the key has never been written.
     */
    var themeId: Int by preferences.intPreference(THEME_ID, R.style.LightTheme)

}

/**
 * The keys under which Prefs stores its values.
 */
private const val LEFT_REVIEW = "left_review"

/**
 * Renaming either key makes saved values unreachable, and reads return the default.
 */
private const val THEME_ID = "theme_id"

/**
 * Each call builds a new delegate bound to this preferences instance, with `name` as the key.
 */
fun SharedPreferences.booleanPreference(name: String, defaultValue: Boolean):
        ReadWriteProperty<Any, Boolean> = BooleanPreferenceDelegate(name, defaultValue, this)

fun SharedPreferences.stringPreference(name: String, defaultValue: String): ReadWriteProperty<Any, String>
        = StringPreferenceDelegate(name, defaultValue, this)

fun SharedPreferences.intPreference(name: String,
                                       defaultValue: Int): ReadWriteProperty<Any, Int>
        = IntPreferenceDelegate(name, defaultValue, this)
