package utils

import android.os.Build

object ROMUtil {
    /** Huawei's EMUI: phones made by Huawei or its Honor brand. */
    fun isEmui(): Boolean =
        Build.MANUFACTURER.equals("HUAWEI", true) || Build.MANUFACTURER.equals("HONOR", true)
}
