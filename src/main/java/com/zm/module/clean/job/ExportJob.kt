/*
 * Copies the given files that exist into the shared Pictures folder and has the media scanner
 * register the copies.
 */
package com.zm.module.clean.job

import android.app.Activity
import android.media.MediaScannerConnection
import android.os.Environment
import com.zm.common.util.ToastUtils
import java.io.File

/** Exports pictures to the system album: copies them into the Pictures folder, has the media scanner add them, and says how many. */
object ExportJob {
    @JvmStatic
    fun exportToAlbum(activity: Activity, paths: List<String>) {
        val album = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // A taken name gets a millisecond prefix, so a.jpg becomes <millis>_a.jpg; a copy that
        // throws is dropped, and the toast counts only copies written.
        val copies = paths.map(::File).filter { it.isFile }.mapNotNull { file ->
            val target = File(album, file.name).takeUnless { it.exists() } ?: File(album, "${System.currentTimeMillis()}_${file.name}")
            runCatching { file.copyTo(target).path }.getOrNull()
        }
        MediaScannerConnection.scanFile(activity.applicationContext, copies.toTypedArray(), null, null)
        ToastUtils.show("已导出${copies.size}张到相册")
    }
}
