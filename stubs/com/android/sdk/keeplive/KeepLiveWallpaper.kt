/*
 * Stand-in for the keep-alive SDK's live wallpaper (com.android.sdk.keeplive), which is not
 * rebuilt: there is no wallpaper service of the app, so setWallpaper() sets none, no service name
 * is known and the wallpaper never counts as set.
 */
package com.android.sdk.keeplive

import android.content.Context

class KeepLiveWallpaper(private val context: Context) {
    /** Would ask the user to set the app's live wallpaper: there is none here. */
    fun setWallpaper() {}

    companion object {
        /** The service of the app's live wallpaper: none. */
        @JvmStatic
        fun getWallpaperServiceName(context: Context): String? = null

        @JvmStatic
        fun isWallpaperSet(context: Context): Boolean = false
    }
}
