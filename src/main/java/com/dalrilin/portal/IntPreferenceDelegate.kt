package com.dalrilin.portal

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences int type reader and writer with property delegation.
 */
// Preference int type
internal class IntPreferenceDelegate(
    private val name: String, private val defaultValue: Int,
    private val preferences: SharedPreferences): ReadWriteProperty<Any, Int> {

    /**
     * Getter for the preferences property value
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        // Returns defaultValue when the key is absent. A non-int value stored under this key makes
        // getInt throw.
        return preferences.getInt(name, defaultValue)
    }

    /**
     * Setter for the preferences property value
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        // apply() updates the in-memory map at once and writes to disk in the background.
        preferences.edit().putInt(name, value).apply()
    }

}
