/*
 * Registers an empty `AppGlideModule` so Glide's annotation processor generates the app's API.
 */
package com.dalrilin.portal

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule class GlideModule : AppGlideModule()
