// Stand-in for the AdapterView of HListView (it.sephiroth.android.library:hlistview), the
// horizontal ListView library. Written for this project with only what the app calls.
package it.sephiroth.android.library.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SoundEffectConstants
import android.view.View
import android.widget.Adapter
import android.widget.HorizontalScrollView

/** A horizontally scrolling view whose children come from an [Adapter] of type [T]. */
abstract class AdapterView<T : Adapter> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface OnItemClickListener {
        fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
    }

    /** Called when an item view is clicked; null ignores clicks. */
    var onItemClickListener: OnItemClickListener? = null

    abstract var adapter: T?

    /** Reports a click on the item [view] at [position] to [onItemClickListener]; false if there is none. */
    open fun performItemClick(view: View?, position: Int, id: Long): Boolean {
        val listener = onItemClickListener ?: return false
        playSoundEffect(SoundEffectConstants.CLICK)
        listener.onItemClick(this, view, position, id)
        return true
    }
}
