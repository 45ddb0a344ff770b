package com.zm.common

import android.app.Application

/** The application base: keeps the instance for code that has no context at hand. */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
        Kue.init(this)
    }

    companion object {
        lateinit var app: BaseApplication
    }
}
