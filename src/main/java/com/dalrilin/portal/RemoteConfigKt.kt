@file:JvmName("RemoteConfigKt")

package com.dalrilin.portal

/**
 * Keys must match the parameter names on the server and in remote_config_defaults.
 */
internal const val ADS_START = "ads_on_start_process"
internal const val ADS_SAVE = "ads_on_save"
