package utils

/** Counts as a number and its unit, like the sizes of utils.file.FileUtils.splitSize. */
object FormatUtil {
    /** [count] pictures, e.g. ["12", "张"]. */
    @JvmStatic
    fun formatCount(count: Int): Array<String> = arrayOf(count.toString(), "张")
}
