package utils

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Whether the app's screens may act for the user. */
object AppUtils {
    /** The least state in which an activity may open another screen (permission answers come while it is started). */
    fun getState(): Lifecycle.State = Lifecycle.State.STARTED

    /** Whether [activity] is not finishing and at least in [state]. */
    fun isEnabled(activity: Activity, state: Lifecycle.State): Boolean =
        !activity.isFinishing && (activity !is LifecycleOwner || activity.lifecycle.currentState.isAtLeast(state))
}
