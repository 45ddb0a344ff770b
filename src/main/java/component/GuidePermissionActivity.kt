/*
 * A screen that draws the guide for the type passed by start() over whatever page lies behind it.
 */
package component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import component.layout.PermissionGuideLayout

/**
 * Shows over a permission's system page how to grant it there (PermissionGuideLayout; type 0 the
 * overlay, 1 usage access, 2 notification access); a tap closes it.
 */
class GuidePermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without "type" shows the guide of type 0.
        setContentView(PermissionGuideLayout(this, intent.getIntExtra("type", 0)).container)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, type: Int) {
            // Started from an Activity, so it joins that task without needing
            // FLAG_ACTIVITY_NEW_TASK.
            activity.startActivity(Intent(activity, GuidePermissionActivity::class.java).putExtra("type", type))
        }
    }
}
