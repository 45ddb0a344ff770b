/*
 * Runs one junk scan for each start command and then reads the total junk size. When that size is
 * positive and the PermissionUtil check passes, it shows an alert dialog as a system overlay
 * window built on the application context. It then stops itself for that start id.
 */
package com.zm.module.clean.service

import android.app.AlertDialog
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.view.WindowManager
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.impl.CleanAppImpl
import utils.AppLauncher
import utils.file.FileUtils
import utils.permission.PermissionUtil

/**
 * The junk check asked for by the "android.clean.action.scan" broadcast (DialogScanReceiver): it
 * scans the storage for junk and, when it finds some and the app may show over other apps, shows a
 * dialog over them with the size; its button cleans the junk on the speed-up page, opened from
 * outside the app (from "dialog_garbage_check", which the result page reports).
 */
class DialogScanService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        CleanAppImpl(null, RouteNavigator).startScan(object : CleanAppImpl.ScanCallback {
            // Sizes reported while scanning are ignored; only the final total is used.
            override fun onSizeChanged(size: Long) {}

            override fun onScanComplete(dataList: List<BaseNode>?) {
                // The size comes from CleanAppImpl's total, not from the callback's list.
                val size = CleanAppImpl.getTotalGarbageSize()
                if (size > 0 && PermissionUtil.isGranted(this@DialogScanService, 0)) showDialog(size)
                // stopSelf(startId) stops the service only if no newer start has arrived, so
                // overlapping starts each get to finish their scan.
                stopSelf(startId)
            }
        })
        // If the process is killed mid-scan, the service is not restarted.
        return START_NOT_STICKY
    }

    private fun showDialog(size: Long) {
        // A service has no activity window, so the dialog uses the application context and needs
        // the overlay window type set below before it can show.
        val context = applicationContext
        val dialog = AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            .setTitle("垃圾检测")
            .setMessage("发现${FileUtils.formatSize(size)}垃圾")
            .setPositiveButton("立即清理") { _, _ -> AppLauncher.openOutEntry(context, "/module_clean/phone_add_speed", 0, "dialog_garbage_check") }
            .setNegativeButton("忽略", null)
            .create()
        // Android O and later require TYPE_APPLICATION_OVERLAY for such windows; earlier versions
        // use the deprecated TYPE_PHONE.
        @Suppress("DEPRECATION")
        dialog.window?.setType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE)
        dialog.show()
    }
}
