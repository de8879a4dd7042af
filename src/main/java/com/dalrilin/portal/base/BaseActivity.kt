/*
 * Applies the theme id held by injected Prefs as each subclass activity is created.
 */
package com.dalrilin.portal.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.dalrilin.portal.Prefs
import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity() {

    val prefs: Prefs by inject()

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so views get it.
        setTheme(prefs.themeId)
        super.onCreate(savedInstanceState)
    }

}
