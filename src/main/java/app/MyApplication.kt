package app

import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseApplication
import timber.log.Timber

class MyApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        ARouter.init(this)
    }
}
