// Stand-in for the Fotoapparat camera library (io.fotoapparat.view), written for this project: the
// preview view, a plain FrameLayout since there is no camera to preview.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
