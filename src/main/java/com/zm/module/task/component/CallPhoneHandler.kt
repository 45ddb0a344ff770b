/*
 * A JS bridge handler that opens the dialer for a number sent by the page. It checks CALL_PHONE
 * through RxPermissions bound to the current top activity. If the permission is held, it goes
 * straight to the local onSuccess; otherwise it requests it and calls onSuccess only when every
 * result is granted. onSuccess rechecks the permission, parses the data on the main thread into
 * the shared WVJBWebX5ViewHelper.jsonParams, starts ACTION_DIAL in a new task and answers the page
 * with 1.
 */
package com.zm.module.task.component

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import utils.AppUtils
import wendu.WVJBWebView

/**
 * Opens the dialer for the phone number in the JSON data, asking for CALL_PHONE first when it is
 * not held. All callers share one instance.
 */
class CallPhoneHandler : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        /**
         * TaskWebFragment registers this instance as callPhone, so every task page uses the same
         * handler.
         */
        val INSTANCE = CallPhoneHandler()
    }

    override fun handler(data: Any?,callback:WVJBWebView.WVJBResponseCallback<Any>) {
        val mContext = BaseActivity.topActivity()
        // With no top activity nothing happens and the callback is never answered.
        mContext?.let {
            // Created per call on whichever activity is on top at that moment.
            val rxPermissions = RxPermissions(it)

            // 权限请求成功后打开拨号界面
            fun onSuccess() {
                // Declared before the checks below because a Kotlin local function must be
                // declared before it is called.
                Timber.tag("callPhone ")
                    .d("requestPermission onSuccess")

                // 如果已经授予权限
                if(rxPermissions.isGranted(Manifest.permission.CALL_PHONE)){
                    // Dialing also needs AppUtils.isEnabled to pass, the permission not revoked
                    // and no rationale pending. Otherwise the callback is never answered.
                    if(AppUtils.isEnabled(it,AppUtils.getState())
                        && !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CALL_PHONE)){
                        // GlobalScope ties this work to no activity; it only moves parsing,
                        // dialing and the answer onto the main thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            // Stored on the shared helper, so each call overwrites the previous
                            // data. A missing phone key gives an empty number, which skips dialing
                            // but still answers 1.
                            WVJBWebX5ViewHelper.jsonParams = JSONObject(data.toString())
                            val phone = if (WVJBWebX5ViewHelper.jsonParams.has("phone")) {
                                WVJBWebX5ViewHelper.jsonParams.getString("phone")
                            } else {
                                ""
                            }

                            if(phone.isNotEmpty()){
                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call.
                                val intent= Intent()
                                    .setAction(Intent.ACTION_DIAL)
                                    .setData(Uri.parse("tel:$phone"))
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Looked up again because the top activity may have changed since
                                // the handler started.
                                val mAct = BaseActivity.topActivity()
                                mAct?.startActivity(intent)
                            }

                            // Answered after the dial attempt, whether or not a number was
                            // present.
                            callback.onResult("1")
                        }
                    }
                }
            }

            // The loop is written for a list but holds only CALL_PHONE, so notGranted is either
            // empty or that one permission.
            val permissions = arrayOf(Manifest.permission.CALL_PHONE)
            val notGranted = ArrayList<String>()
            for (permission in permissions) {
                if (!rxPermissions.isGranted(permission)) {
                    notGranted.add(permission)
                }
            }

            // Already held: the request is skipped and onSuccess runs at once.
            if (notGranted.isEmpty()) {
                Timber.tag("Permissions")
                    .d("requestPermission onSuccess")
                onSuccess()
            } else {
                // Buffering collects the per-permission results so onNext checks them as one list.
                rxPermissions
                    .requestEach(*notGranted.toTypedArray())
                    .buffer(permissions.size)
                    .subscribeBy(
                        onError = {
                            Timber
                                .tag("Permissions")
                                .d("requestPermission onError")
                        },
                        onNext = {
                            for (i in it) {
                                // Any denied permission ends handling without dialing or answering
                                // the callback. The rationale flag only selects the log message.
                                if (!i.granted) {
                                    if (i.shouldShowRequestPermissionRationale) {
                                        // The loop runs over a one-name list, so it logs this
                                        // permission's name once.
                                        for (name in listOf(i.name)) {
                                            Timber.tag("callPhone")
                                                .d("requestPermission onFailure$name")
                                        }
                                        Timber
                                            .tag("Permissions")
                                            .d("requestPermission onFailure")
                                        // Returns from the onNext lambda, so the onSuccess call
                                        // after the loop is skipped.
                                        return@subscribeBy
                                    } else {
                                        Timber
                                            .tag("Permissions")
                                            .d("requestPermission onFailureWithNeverAsk")
                                        // Denied with don't-ask-again: the denial is logged and
                                        // nothing else happens.
                                        return@subscribeBy
                                    }
                                }
                            }
                            onSuccess()
                        })
            }
        }

    }
}
