package app.device

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Registers itself on the RecyclerView under tagKey and forwards item taps and long presses to
 * whichever listeners are set at click time.
 */
class RecyclerViewTagHelper(private val recyclerView: RecyclerView, tagKey: Int) {
    interface OnItemClickListener { fun onItemClick(recyclerView: RecyclerView, position: Int, v: View?) }
    interface OnItemLongClickListener { fun onItemLongClick(recyclerView: RecyclerView, position: Int, v: View?): Boolean }

    var onItemClickListener: OnItemClickListener? = null
    var onItemLongClickListener: OnItemLongClickListener? = null

    init {
        recyclerView.setTag(tagKey, this)
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Each child gets its listeners when attached, replacing its own. The position is
                // -1 (NO_POSITION) while the adapter is updating.
                view.setOnClickListener { onItemClickListener?.onItemClick(recyclerView, recyclerView.getChildAdapterPosition(it), it) }
                // With no long-click listener it returns false, leaving the event unconsumed.
                view.setOnLongClickListener { onItemLongClickListener?.onItemLongClick(recyclerView, recyclerView.getChildAdapterPosition(it), it) ?: false }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }
}
