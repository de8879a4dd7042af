/*
 * Resolves a string resource through App.instance, so code without its own Context can read
 * strings.
 */
package com.dalrilin.portal.util

import androidx.annotation.StringRes

import com.dalrilin.portal.App

fun getString(@StringRes stringRes: Int) = App.instance.getString(stringRes)
