/*
 * Provides small View visibility helpers and a circular image loader for AppCompatImageView. The
 * image loader queues its work on Coil's shared loader, so the image arrives later, not during the
 * call.
 */
package com.sylelin.most.ext.views

import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.sylelin.most.R

/** visible */
fun View.visible() {
    // Assigns only when the value differs. invisible() follows the same rule.
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

/** invisible */
fun View.invisible() {
    if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
}

/** visibility = if (flag) View.VISIBLE else View.GONE  */
fun View.visibleOrGone(flag: Boolean) {
    // The false case hides the view and frees its layout space, unlike visibleOrInvisible.
    visibility = if (flag) View.VISIBLE else View.GONE
}

/** visibility = if (flag) View.VISIBLE else View.INVISIBLE  */
fun View.visibleOrInvisible(flag: Boolean) {
    visibility = if (flag) View.VISIBLE else View.INVISIBLE
}

/** visibility = View.GONE */
fun View.gone() {
    visibility = View.GONE
}

/**
 * 加载图片
 * 圆形图片
 */
fun AppCompatImageView.loadImage(@DrawableRes drawableResId: Int) {
    // Placeholder and error both use the default icon, so a failed load still shows that icon.
    Coil.imageLoader(context).enqueue(ImageRequest.Builder(context)
        .data(drawableResId)
        .target(this)
        .apply {
            placeholder(R.mipmap.icon_default)
            error(R.mipmap.icon_default)
            // Crops the result to a circle.
            transformations(CircleCropTransformation())
        }
        .build()
    )
}
