package utils.file

import android.os.Environment
import android.os.StatFs
import java.text.DecimalFormat

/** The external storage's size and what is free of it, in bytes. */
class StorageInfo(val total: Long, val available: Long)

/** Files and their sizes. */
object FileUtils {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /** The external storage's size and free space; null when it can't be read. */
    @JvmStatic
    fun getStorageInfo(): StorageInfo? = runCatching {
        StatFs(Environment.getExternalStorageDirectory().path).let { StorageInfo(it.totalBytes, it.availableBytes) }
    }.getOrNull()

    /** [size] bytes as a number and its unit, e.g. ["12.5", "MB"]; 0 gives ["0", "B"]. */
    @JvmStatic
    fun splitSize(size: Long): Array<String> {
        var value = size.coerceAtLeast(0).toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        return arrayOf(DecimalFormat("0.#").format(value), units[unit])
    }

    /** [size] bytes as one text, e.g. "12.5MB". */
    @JvmStatic
    fun formatSize(size: Long): String = splitSize(size).joinToString("")
}
