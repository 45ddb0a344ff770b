package utils

import com.zm.clean.R

object PercentDrawables {
    /** The ring that shows [percent] (of the memory in use): the step at or above it. */
    fun percentDrawable(percent: Int): Int = when {
        percent <= 33 -> R.drawable.ic_percent_33_white
        percent <= 67 -> R.drawable.ic_percent_67_white
        else -> R.drawable.ic_percent_100_white
    }
}
