/*
 * Shared helpers: the app's one SharedPreferences file, opened private to the app, and two Glide
 * shortcuts for image views.
 */
package configs

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zm.common.Kue

/** The app's one preference file: settings, flags, counters and check times. */
fun kuePreferences(kue: Kue): SharedPreferences =
    kue.context.getSharedPreferences("kue", Context.MODE_PRIVATE)

/** Shows the picture at [path] in this view, decoded at [size] pixels, with [placeholder] and [error] (resources, 0 or null: none) meanwhile or on failure. */
fun ImageView.loadImage(path: String?, placeholder: Int?, error: Int?, size: Int) {
    // override(size) decodes to a size-by-size target, and centerCrop then fills the view.
    var request = Glide.with(this).load(path).override(size).centerCrop()
    if (placeholder != null && placeholder != 0) request = request.placeholder(placeholder)
    if (error != null && error != 0) request = request.error(error)
    request.into(this)
}

/** Shows the drawable [resId] in this view, in place of any picture still loading into it. */
fun ImageView.loadDrawable(resId: Int) {
    // Cancels any pending Glide load first, so a late result cannot replace this drawable.
    Glide.with(this).clear(this)
    setImageResource(resId)
}
