package com.sylelin.most.ext

import com.drake.brv.BindingAdapter

/**
 * A null item is ignored. With no list yet, models becomes a new list holding only this item, with
 * no notify or decoration call.
 */
fun BindingAdapter.addMode(any: Any?, invalidateItemDecorations: Boolean = true) {
    any ?: return
    when (null == models) {
        true -> {
            models = mutableListOf(any)
        }
        false -> {
            mutable.add(any)
            notifyItemInserted(mutable.size - 1)
            // Decorations are redrawn so offsets match the new item.
            if (invalidateItemDecorations) {
                rv?.invalidateItemDecorations()
            }
        }
    }
}

fun BindingAdapter.addMode(index: Int, any: Any?, invalidateItemDecorations: Boolean = true) {
    any ?: return
    // A negative index is ignored.
    if (index < 0) {
        return
    }
    when (null == models) {
        true -> {
            models = mutableListOf(any)
        }
        false -> {
            mutable.add(index, any)
            notifyItemInserted(index)
            if (invalidateItemDecorations) {
                rv?.invalidateItemDecorations()
            }
        }
    }
}
