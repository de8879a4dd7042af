/*
 * Holds fixed values for the model, image sizes, brush and lens. `LENS_SIZE` and `CORNER_MARGIN`
 * are computed from `App.instance` when first accessed, so the app object must exist by then.
 */
package com.dalrilin.portal

import com.dalrilin.portal.util.dp2px

const val MODEL_FILE = "file:///android_asset/main_model.pb"
const val INPUT_NODE = "input_1"
const val OUTPUT_NODE = "activation_294/truediv"
const val IMAGE_SIZE = 224
const val CAPTURED_IMAGE_MAX_SIZE = 1120
const val DEFAULT_BRUSH_SIZE = 55f
const val MIN_BRUSH_SIZE = 10f
const val LENS_FACTOR = 1.5f
const val WATERMARK_SIZE = 0.17
const val ACTIONS_SIZE = 5
const val COLOR_ACTIVE_MASK = 0xFFFF0000.toInt()
const val COLOR_INACTIVE_MASK = 0x00FF0000
/**
 * A third of the screen width, for example 1080 px gives 360.
 */
val LENS_SIZE = App.instance.resources.displayMetrics.widthPixels / 3
val CORNER_MARGIN = App.instance.dp2px(16)
