/*
 * Keeps two ad flags in step with Firebase Remote Config. The first access to the object runs
 * init, which sets up the shared instance's settings and XML defaults. fetch then refreshes the
 * flags and calls back.
 */
package com.dalrilin.portal

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfig {

    var adsOnStart = true
    var adsOnSave = true

    private const val DEFAULT_EXPIRATION_TIME: Long = 600L

    init {
        FirebaseRemoteConfig.getInstance().apply {
            setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build())

            setDefaults(R.xml.remote_config_defaults)
        }
    }

    fun fetch(checked: () -> Unit) {
        FirebaseRemoteConfig.getInstance().apply {
            // Developer mode is switched off in init, so cached values up to 600 seconds old are
            // reused.
            val expirationTime =
                    if (info.configSettings.isDeveloperModeEnabled) 0L
                    else DEFAULT_EXPIRATION_TIME

            fetch(expirationTime).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    activateFetched()
                }
                // These are read even after a failed fetch, so the flags fall back to the last
                // activated or default values.
                adsOnStart = getBoolean(ADS_START)
                adsOnSave = getBoolean(ADS_SAVE)
                checked()
            }
        }
    }
}

internal const val ADS_START = "ads_on_start_process"
internal const val ADS_SAVE = "ads_on_save"
