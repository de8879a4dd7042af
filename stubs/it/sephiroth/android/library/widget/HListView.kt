// Stand-in for HListView (it.sephiroth.android.library:hlistview), the horizontal ListView
// library. Written for this project: a scrollable row with one view per adapter item, no recycling.
package it.sephiroth.android.library.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListAdapter

/**
 * Shows every item of its [ListAdapter] side by side in a horizontally scrolling row, made anew
 * from adapter.getView(position, null, this) whenever the adapter is set or notifies a change.
 * A click on an enabled item's view goes to [onItemClickListener] with the adapter's item id.
 */
class HListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AdapterView<ListAdapter>(context, attrs, defStyleAttr) {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    private val observer = object : DataSetObserver() {
        override fun onChanged() = rebuild()
        override fun onInvalidated() = rebuild()
    }

    init {
        addView(row, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override var adapter: ListAdapter? = null
        set(value) {
            if (field === value) return
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            rebuild()
        }

    private fun rebuild() {
        row.removeAllViews()
        val current = adapter ?: return
        for (position in 0 until current.count) {
            val view = current.getView(position, null, this) ?: continue
            view.setOnClickListener { clicked ->
                if (current.isEnabled(position)) {
                    performItemClick(clicked, position, current.getItemId(position))
                }
            }
            row.addView(view)
        }
    }
}
