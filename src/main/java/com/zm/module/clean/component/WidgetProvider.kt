/*
 * Runs a home-screen widget that shows six cleaning and security statuses and turns taps on them
 * into screen launches. onUpdate and onAppWidgetOptionsChanged build one RemoteViews from
 * CleanStatus and Constants and push it to the given widget ids. Each tile gets a PendingIntent
 * that broadcasts back to this same provider with its own action and extras. onReceive matches
 * that action, records two analytics events and calls startOutActivity, which closes the app's
 * tracked activities and opens the entry activity with the route, type and index, while onEnabled
 * and onDisabled keep the set_widget preference in step with whether any widget instance exists.
 */
package com.zm.module.clean.component

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.module.clean.R

import configs.Constants
import configs.kuePreferences

import helpers.EventTracker
import utils.AppManager
import utils.CleanStatus
import utils.PercentDrawables

/**
 * One stateless provider serves both the framework widget broadcasts and the tile-click broadcasts
 * it sends to itself, so every custom action must be handled in onReceive.
 */
class WidgetProvider : AppWidgetProvider() {
    /**
     * Opens the target screen from a widget tap. push becomes the "push" extra only when it is
     * non-empty. index defaults to -1, so launches that pass no index can be told apart from pay
     * and soft, which pass the value read in onReceive.
     */
    private fun startOutActivity(push: String, type: Int, index: Int = -1) {
        val intent = Intent()

        // Finishes the activities held by AppManager before launching, so the tapped screen opens
        // fresh rather than on top of an existing back stack.
        AppManager.getInstance().finishAll()

        // Names the target class as a string inside the running package, which makes the intent
        // explicit without a compile-time reference to that activity.
        intent.setComponent(
            ComponentName(
                "${BaseApplication.app.packageName}",
                "com.zm.clean.OutEnterActivity"
            )
        )
        // NEW_TASK is required here because the launch comes from the application context, outside
        // any Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (push.isNotEmpty()) {
            intent.putExtra("push", push)
        }
        intent.putExtra("from", "widget")
        intent.putExtra("type", type)
        // Always sent, even as the -1 default, so the receiving screen can read index
        // unconditionally.
        intent.putExtra("index", index)
        BaseApplication.app.startActivity(intent)
    }

    /**
     * 更新所有
     */
    private fun updateAllRemoteViews(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.w(
            "WidgetProvider",
            "updateAllRemoteViews"
        )
        // Any null argument skips the update entirely; nothing is drawn and no click handlers are
        // set.
        if (context == null || appWidgetManager == null || appWidgetIds == null) {
            Log.w(
                "WidgetProvider",
                "updateAllRemoteViews return  ${context == null}  ${appWidgetManager == null}  ${appWidgetIds == null}"
            )
            return
        }
        // A single RemoteViews is filled once and then applied to every id in appWidgetIds, so all
        // instances show identical content.
        val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_layout)

        //垃圾清理
        if (CleanStatus.needGarbageClean()) {
            // Each tile below follows the same pattern: one CleanStatus check chooses both the
            // alert icon and label or the safe icon and label.
            remoteViews.setImageViewResource(R.id.iv_clean, R.drawable.icon_clean_status_clean_)
            remoteViews.setTextViewText(R.id.clean_content, "大量垃圾")
        } else {
            remoteViews.setImageViewResource(R.id.iv_clean, R.drawable.icon_clean_status_clean_safe_)
            remoteViews.setTextViewText(R.id.clean_content, "垃圾清理")
        }

        //运行内存
        if (Constants.getMemoryPercent() == 0) {
            //模拟一个随机的内存占有率
            Constants.setMemoryPercent((Math.random() * 30 + 50).toInt())
        }

        // For this tile the check only picks the icon; the percentage, its colour and the label
        // all come from the memory percent instead.
        if (CleanStatus.hasBackgroundApps()) {
            remoteViews.setImageViewResource(R.id.iv_phone, R.drawable.icon_clean_status_background)
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_phone,
                R.drawable.icon_clean_status_background_safe
            )
        }
        // The stored percent is read separately for the drawable, colour, number and label, so all
        // four reflect the same value only while nothing changes it during this call.
        remoteViews.setImageViewResource(
            R.id.iv_percent,
            PercentDrawables.percentDrawable(Constants.getMemoryPercent())
        )

        // 50 is the switch point: 49 draws the number in the purple colour, while 50 and above
        // draw it in white, matching the label change below.
        remoteViews.setTextColor(
            R.id.tv_num,
            Color.parseColor(if (Constants.getMemoryPercent() < 50) "#7C5CF3" else "#FFFFFF")
        )

        remoteViews.setTextViewText(R.id.tv_num, "${Constants.getMemoryPercent()}%")
        remoteViews.setTextViewText(
            R.id.acceleration_content,
            if (Constants.getMemoryPercent() < 50) "手机加速" else "内存太满"
        )

        //手机杀毒
        if (CleanStatus.needVirusKill() || CleanStatus.hasAppRisk()) {
            remoteViews.setImageViewResource(R.id.iv_virus, R.drawable.icon_clean_status_virus_)
            remoteViews.setTextViewText(R.id.virus_content, "有风险")
        } else {
            remoteViews.setImageViewResource(R.id.iv_virus, R.drawable.icon_clean_status_virus_safe_)
            remoteViews.setTextViewText(R.id.virus_content, "病毒查杀")
        }

        //网络监控
        if (CleanStatus.isNetworkSlow()) {
            remoteViews.setImageViewResource(
                R.id.iv_network,
                R.drawable.icon_clean_status_network_
            )
            remoteViews.setTextViewText(R.id.network_content, "网络太慢")
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_network,
                R.drawable.icon_clean_status_network_safe_
            )
            remoteViews.setTextViewText(R.id.network_content, "网络加速")
        }

        //支付风险
        if (CleanStatus.hasPayRisk()) {
            remoteViews.setImageViewResource(R.id.iv_pay, R.drawable.icon_clean_status_pay_)
            remoteViews.setTextViewText(R.id.pay_content, "支付风险")
        } else {
            remoteViews.setImageViewResource(R.id.iv_pay, R.drawable.icon_clean_status_pay_safe_)
            remoteViews.setTextViewText(R.id.pay_content, "支付环境")
        }

        //软件卸载
        if (CleanStatus.hasUninstallableApps()) {
            remoteViews.setImageViewResource(R.id.iv_soft, R.drawable.icon_clean_status_uninstall_)
            remoteViews.setTextViewText(R.id.soft_content, "软件卸载")
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_soft,
                R.drawable.icon_clean_status_uninstall_safe_
            )
            remoteViews.setTextViewText(R.id.soft_content, "软件管理")
        }

        //点击事件
        var pi: PendingIntent?
        //垃圾清理
        run {
            // The tile taps are broadcast back to this provider, not sent straight to an activity,
            // so onReceive can record the click before starting the screen.
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = ACTION_CLICK
            intent.putExtra("type", 0)
            // Shares its push route with the acceleration tile; only type 0 against
            // PhoneAddSpeedFragment.ACCELERATION sets the two apart for the receiving screen.
            intent.putExtra("push", "/module_clean/phone_add_speed")
            // Every tile uses request code 0, so PendingIntents differ only by their action; two
            // tiles given the same action would share one PendingIntent, and FLAG_UPDATE_CURRENT
            // would let the later extras overwrite the earlier ones.
            pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_clean, pi)
        }

        //手机加速
        run {
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = ACTION_ACCELERATION
            intent.putExtra("type", PhoneAddSpeedFragment.ACCELERATION)
            intent.putExtra("push", "/module_clean/phone_add_speed")
            pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_acceleration, pi)
        }

        //手机杀毒
        run {
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = WidgetProvider.ACTION_VIRUS
            intent.putExtra("type", 7)
            intent.putExtra("push", "/module_clean/kill_virus")
            pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_killvirus, pi)
        }

        //网络监控
        run {
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = WidgetProvider.ACTION_NETWORK
            intent.putExtra("type", 8)
            intent.putExtra("push", "/module_clean/net_speed")
            pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_network, pi)
        }

        //支付风险
        run {
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = WidgetProvider.ACTION_PAY
            intent.putExtra("type", 26)
            // Only this tile sends an index extra; the soft tile sends none, so onReceive reads
            // its default of 0 and passes that on.
            intent.putExtra("index", FragmentAccountOrPay.TYPE_PAY)
            intent.putExtra("push", "/module_security/main/account")
            pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_pay, pi)
        }

        //软件卸载
        run {
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = WidgetProvider.ACTION_SOFT
            intent.putExtra("type", 5)
            intent.putExtra("push", "/module_clean/main/soft_manager")
            pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.tv_soft, pi)
        }

        //整个区域
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, null)
        // One try wraps the whole loop, so an exception on one id stops updates for the ids after
        // it; the error is only printed.
        try {
            val count = appWidgetIds.size
            for (i in 0 until count) {
                val appWidgetId = appWidgetIds[i]
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when an instance is resized or its options change; only that one id is redrawn.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.w("WidgetProvider", "onAppWidgetOptionsChanged")
        updateAllRemoteViews(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.w("WidgetProvider", "onDeleted")
    }

    /**
     * Runs when the last instance is removed, so set_widget goes false only once no widget
     * remains; it writes through Kue.getKue() and ignores the context passed in.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.w("WidgetProvider", "onDisabled")
        val edit = kuePreferences(Kue.getKue()).edit()
        edit.putBoolean("set_widget", false)
        edit.apply()
    }

    /**
     * Runs when the first instance is added; later instances do not trigger it, so the flag and
     * the show event fire once per enable.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.w("WidgetProvider", "onEnabled")
        val edit = kuePreferences(Kue.getKue()).edit()
        edit.putBoolean("set_widget", true)
        edit.apply()

        // Records the widget-shown event, and the report call below sends the matching key to the
        // second reporting channel.
        EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_show", "null", "null"))
        //上报
        BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "ap_s")
    }

    /**
     * super dispatches the framework widget broadcasts to onUpdate, onDeleted and the rest; those
     * actions match none of the branches below, so only tile clicks launch a screen.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent == null) {
            return
        }
        Log.i("WidgetProvider", "    onReceive     ${intent.action}")
        // Missing extras become an empty push, type 0 and index 0; an empty push leaves the "push"
        // extra off the launch intent.
        val push = intent.getStringExtra("push") ?: ""
        val type = intent.getIntExtra("type", 0)
        val index = intent.getIntExtra("index", 0)
        //垃圾清理
        if (intent.action == ACTION_CLICK) {
            EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_enter_app_qingli", "null", "null"))
            //上报
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "ql_e")
            // No index is passed, so the first four tiles launch with the default of -1.
            startOutActivity(push, type)
        } else if (intent.action == ACTION_ACCELERATION) {
            //手机加速
            EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_enter_app_phonespeed", "null", "null"))
            //上报
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "js_e")
            startOutActivity(push, type)
        } else if (intent.action == ACTION_VIRUS) {
            //手机杀毒
            EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_enter_app_shadu", "null", "null"))
            //上报
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "sd_e")
            startOutActivity(push, type)
        } else if (intent.action == ACTION_NETWORK) {
            //网络监控
            EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_enter_app_netspeed_click", "null", "null"))
            //上报
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "wl_c")
            startOutActivity(push, type)
        } else if (intent.action == ACTION_PAY) {
            //支付风险
            EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_enter_app_pay_click", "null", "null"))
            //上报
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "zf_c")
            // Forwards the index taken from the pay tile's intent, which is
            // FragmentAccountOrPay.TYPE_PAY.
            startOutActivity(push, type, index)
        } else if (intent.action == ACTION_SOFT) {
            //软件卸载
            EventTracker.track("user_action", arrayListOf("appwidget", "ql_appwidget_enter_app_soft_click", "null", "null"))
            //上报
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "rj_c")
            // The soft tile sends no index extra, so this passes 0, the default read in onReceive,
            // rather than -1.
            startOutActivity(push, type, index)
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.w("WidgetProvider", "onRestored")
    }

    /**
     * Handles the framework update broadcast and redraws every id it lists through the same path
     * used for option changes.
     */
    @SuppressLint("ShortAlarm")
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.w("WidgetProvider", "onUpdate")
        updateAllRemoteViews(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * These strings are the intent actions the tiles set and onReceive compares against;
         * because request codes are all 0, each one also keeps its tile's PendingIntent distinct,
         * so they must stay unique.
         */
        const val ACTION_CLICK = "widget_click_action"

        //手机加速
        const val ACTION_ACCELERATION = "widget_click_action_acceleration"

        //手机杀毒
        const val ACTION_VIRUS = "widget_click_action_virus"

        //网络监控
        const val ACTION_NETWORK = "widget_click_action_network"

        //支付风险
        const val ACTION_PAY = "widget_click_action_pay"

        //软件卸载
        const val ACTION_SOFT = "widget_click_action_soft"
    }
}
