// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), written for this project.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigInfo internal constructor(val configSettings: FirebaseRemoteConfigSettings)
