/*
 * Backs a String property with the SharedPreferences entry called name. Reads return defaultValue
 * when the stored string is absent or null. Writes use apply, which updates memory at once and
 * saves to disk asynchronously.
 */
package com.dalrilin.portal

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringPreferenceDelegate(private val name: String, private val defaultValue: String, private val preferences: SharedPreferences) : ReadWriteProperty<Any, String> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String =
        preferences.getString(name, defaultValue) ?: defaultValue

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        preferences.edit().putString(name, value).apply()
    }
}
