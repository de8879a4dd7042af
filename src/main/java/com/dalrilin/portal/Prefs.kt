package com.dalrilin.portal

import android.content.SharedPreferences

class Prefs(preferences: SharedPreferences) {

    /**
     * Each access goes straight to SharedPreferences. themeId falls back to LightTheme until it is
     * set.
     */
    var leftReview: Boolean by preferences.booleanPreference("left_review", false)
    var themeId: Int by preferences.intPreference("theme_id", R.style.LightTheme)

}
