package com.dalrilin.portal

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences boolean reader and writer with property delegation.
 */
// Preference boolean type
internal class BooleanPreferenceDelegate(
    private val name: String, private val defaultValue: Boolean,
    private val preferences: SharedPreferences): ReadWriteProperty<Any, Boolean> {

    /**
     * Getter for the preferences property value
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        // Returns defaultValue when the key is absent. A read never writes the default back.
        return preferences.getBoolean(name, defaultValue)
    }

    /**
     * Setter for the preferences property value
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        // apply() updates the in-memory map at once and writes to disk in the background.
        preferences.edit().putBoolean(name, value).apply()
    }

}
