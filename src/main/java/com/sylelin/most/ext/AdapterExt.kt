/*
 * Adds one model to a BindingAdapter: it starts a new list when there is none, and otherwise
 * inserts the model and notifies just that position.
 */
package com.sylelin.most.ext

import com.drake.brv.BindingAdapter

fun BindingAdapter.addMode(model: Any?, invalidateItemDecorations: Boolean = true) {
    model ?: return
    when (null == models) {
        true -> {
            models = mutableListOf(model)
        }
        false -> {
            mutable.add(model)
            // The position is the new last index, so going from 3 to 4 items notifies position 3.
            notifyItemInserted(mutable.size - 1)
            if (invalidateItemDecorations) {
                rv?.invalidateItemDecorations()
            }
        }
    }
}

fun BindingAdapter.addMode(index: Int, model: Any?, invalidateItemDecorations: Boolean = true) {
    model ?: return
    if (index < 0) {
        return
    }
    when (null == models) {
        true -> {
            // When there is no list yet, the index is ignored and the model becomes the only item.
            models = mutableListOf(model)
        }
        false -> {
            mutable.add(index, model)
            notifyItemInserted(index)
            if (invalidateItemDecorations) {
                rv?.invalidateItemDecorations()
            }
        }
    }
}
