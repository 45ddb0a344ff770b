/*
 * Handles an entry from outside the main flow: it reads a route, type and index from the intent,
 * reports the action unless in audit mode, and records the caller's "from" position. Routes
 * starting with "/module" are opened at once, and anything else closes the activity. onDestroy
 * clears the position and calls MyApplication.coldStartOneTime(null).
 */
package com.zm.clean

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import com.zm.clean.receiver.HomeReceiver
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseActivity2
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.ReportParams

class OutEnterActivity : BaseActivity2() {
    private val homeReceiver = HomeReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeReceiver, intentFilter)
        val route = intent?.getStringExtra("push") ?: ""
        // A missing extra or a null intent gives -1 for both type and index.
        val type = intent?.getIntExtra("type", -1) ?: -1
        val index = intent?.getIntExtra("index", -1) ?: -1
        if (!Constants.isAuditMode()) {
            GlobalScope.launch(block = {
                viewModel.reportFunctions(listOf(ReportParams.apiSync(type)))
            })
        }
        Constants.setAppPosition(intent?.getStringExtra("from") ?: "")
        if (route.startsWith("/module")) {
            mRouter.setDelay(0L)
            // For example, type=2 with no index navigates with {type=2, index=-1}, while type -1
            // navigates with no arguments.
            if (type >= 0) {
                mRouter.navigate(
                    route, mapOf(
                        "type" to type,
                        "index" to index
                    )
                )
            } else {
                mRouter.navigate(route)
            }
        } else {
            finish()
        }

    }

    private val viewModel: MainViewModel by lazy {
        // Scoped to this activity, unlike the one in MainActivity.
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(homeReceiver)
        Constants.setAppPosition("")
        MyApplication.coldStartOneTime(null)
    }
}
