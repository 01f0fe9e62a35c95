// Stand-in for the list adapter library com.drake.brv (not served): a RecyclerView adapter over a
// list of models, with only the members that the project calls.
package com.drake.brv

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    var rv: RecyclerView? = null

    var models: List<Any?>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @Suppress("UNCHECKED_CAST")
    var mutable: MutableList<Any?>
        get() = (models as? MutableList<Any?>) ?: (models?.toMutableList() ?: mutableListOf()).also { models = it }
        set(value) {
            models = value
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        rv = recyclerView
    }

    override fun getItemCount(): Int = models?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BindingViewHolder(View(parent.context))

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {}

    class BindingViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
