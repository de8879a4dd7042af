// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), written for this project.
// There is no config server: fetch always fails, so values come from the XML defaults.
package com.google.firebase.remoteconfig

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseContext
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()

    @Volatile
    var info = FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings.Builder().build())
        private set

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        info = FirebaseRemoteConfigInfo(settings)
    }

    /**
     * Reads <defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap> from an XML
     * resource of the app.
     */
    fun setDefaults(resourceId: Int) {
        val parsed = HashMap<String, String>()
        val parser = FirebaseContext.require().resources.getXml(resourceId)
        try {
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> when (parser.name) {
                        "entry" -> { key = null; value = null }
                        "key" -> key = parser.nextText().trim()
                        "value" -> value = parser.nextText()
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "entry") {
                        val k = key
                        if (k != null) parsed[k] = value ?: ""
                    }
                }
            }
        } finally {
            parser.close()
        }
        synchronized(defaults) {
            defaults.clear()
            defaults.putAll(parsed)
        }
    }

    /** "1", "true", "t", "yes", "y", "on" are true; anything else, or a missing key, is false. */
    fun getBoolean(key: String): Boolean {
        val value = synchronized(defaults) { defaults[key] } ?: return false
        return value.trim().lowercase() in TRUE_VALUES
    }

    /** There is no server to fetch from: the task fails. */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        Log.w(TAG, "fetch (cache ${cacheExpirationSeconds}s): no Remote Config server, keeping defaults")
        return Task.failed()
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    fun activateFetched(): Boolean = false

    companion object {
        private const val TAG = "FirebaseRemoteConfig"
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
