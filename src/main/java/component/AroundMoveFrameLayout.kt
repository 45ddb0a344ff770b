package component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame of light around an ad (shown while the ad shows). */
class AroundMoveFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
