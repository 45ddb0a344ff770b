package utils.file

import android.content.Context
import android.os.Environment
import data.AllFileEntity
import java.io.File

/** The files of one category: how many and their bytes. */
class FileCategory(var count: Int = 0, var size: Long = 0)

/** Hears the bytes of each category, one call a category. */
interface FileSizeCallback {
    fun onSizeCalculated(fileCategory: FileCategoryHelper.FileCategory, size: Long)
}

/**
 * The device's files by category, from a walk of the external storage: WeChat's and QQ's files by
 * their folders, the others by their extensions; and the big files. The calls walk the storage
 * where they are made (callers make them off the main thread) and answer before they return.
 */
class FileCategoryHelper(context: Context?) {
    /** The categories; the CATEGORY_ numbers are their ordinals. */
    enum class FileCategory { ALBUM, Video, Music, Doc, Apk, WeChat, QQ }

    interface SlimFileCallBack {
        fun onLoadCompleted(files: List<AllFileEntity>)
    }

    interface FileMapCallBack {
        fun onLoadCompleted(categoryMap: MutableMap<Int, utils.file.FileCategory>?)
    }

    private fun files(): Sequence<File> = Environment.getExternalStorageDirectory().walk().filter { it.isFile }

    /** The files of BIG_FILE_SIZE or more, largest first. */
    fun querySlimFiles(callBack: SlimFileCallBack) {
        callBack.onLoadCompleted(files().filter { it.length() >= BIG_FILE_SIZE }.sortedByDescending { it.length() }
            .map { AllFileEntity(it.path, it.length()) }.toList())
    }

    /** The count and bytes of each category that has files, by its CATEGORY_ number. */
    fun queryCategoryFiles(callBack: FileMapCallBack) {
        val map = mutableMapOf<Int, utils.file.FileCategory>()
        files().forEach { file ->
            categoryOf(file)?.let { map.getOrPut(it.ordinal) { utils.file.FileCategory() }.apply { count++; size += file.length() } }
        }
        callBack.onLoadCompleted(map)
    }

    /** The files of [category] under [folder] of the storage (by their extensions), largest first. */
    fun queryFiles(category: FileCategory, folder: String): List<AllFileEntity> =
        File(Environment.getExternalStorageDirectory(), folder).walk().filter { it.isFile && it.extension.lowercase() in extensions[category].orEmpty() }
            .sortedByDescending { it.length() }.map { AllFileEntity(it.path, it.length()) }.toList()

    /** The bytes of every category (0 where it has no file). */
    fun calculateSizes(callback: FileSizeCallback) {
        queryCategoryFiles(object : FileMapCallBack {
            override fun onLoadCompleted(categoryMap: MutableMap<Int, utils.file.FileCategory>?) {
                FileCategory.values().forEach { callback.onSizeCalculated(it, categoryMap?.get(it.ordinal)?.size ?: 0) }
            }
        })
    }

    companion object {
        const val CATEGORY_IMAGE = 0
        const val CATEGORY_VIDEO = 1
        const val CATEGORY_AUDIO = 2
        const val CATEGORY_DOC = 3
        const val CATEGORY_APK = 4
        const val CATEGORY_WECHAT = 5
        const val CATEGORY_QQ = 6

        /** The least size of a big file: 10 MB. */
        const val BIG_FILE_SIZE = 10L * 1024 * 1024

        private val folders = mapOf(
            FileCategory.WeChat to listOf("tencent/MicroMsg", "Android/data/com.tencent.mm"),
            FileCategory.QQ to listOf("tencent/QQfile_recv", "tencent/MobileQQ", "Android/data/com.tencent.mobileqq"),
        )

        private val extensions = mapOf(
            FileCategory.ALBUM to setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            FileCategory.Video to setOf("mp4", "3gp", "mkv", "avi", "mov", "flv", "wmv", "webm", "m4v", "ts"),
            FileCategory.Music to setOf("mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma"),
            FileCategory.Doc to setOf("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "rtf"),
            FileCategory.Apk to setOf("apk"),
        )

        /** The category of [file]: WeChat's or QQ's by its folder, else by its extension; null for none. */
        private fun categoryOf(file: File): FileCategory? {
            val path = file.toRelativeString(Environment.getExternalStorageDirectory())
            folders.entries.firstOrNull { (_, dirs) -> dirs.any { path.startsWith("$it/") } }?.let { return it.key }
            val extension = file.extension.lowercase()
            return extensions.entries.firstOrNull { extension in it.value }?.key
        }
    }
}
