/*
 * Asks the launcher to pin the widget of the named provider class and returns whether the request
 * was sent. Every other path returns false.
 */
package com.zm.module.mine.helper

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.setWidgetToHome(context: Context) : Boolean{
    try {
        // The pin APIs exist only from API 26, so older devices go straight to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager: AppWidgetManager = context.getSystemService(AppWidgetManager::class.java)
            val myProvider = ComponentName(
                    context.packageName,
                    "com.zm.module.clean.component.WidgetProvider")
            val resultEnable = appWidgetManager.isRequestPinAppWidgetSupported
            if (resultEnable) {
                // With null extras and callback, the caller learns only that the request was made,
                // not whether the user accepted it.
                return appWidgetManager.requestPinAppWidget(myProvider, null, null)
            }
        }
    }catch (e:Exception){
        // Any exception above is printed and swallowed, falling through to false.
        e.printStackTrace()
    }
    return false
}
