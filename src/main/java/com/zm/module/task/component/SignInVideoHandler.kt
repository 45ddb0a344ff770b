/*
 * A JS bridge handler that plays the ql_task_video ad over the given group when the page asks.
 * Once the rendered ad completes, it calls the page's signInVideoAdCallback; it reads nothing from
 * the request data.
 */
package com.zm.module.task.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.util.ToastUtils
import wendu.WVJBWebView

class SignInVideoHandler(val fragment: Fragment, val group: ViewGroup, val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?,callback:WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // When ads are disabled, it returns without answering the page.
            if(AdConfigManager.isAdDisabled()) return
            ToastUtils.show("正在加载视频")
            //获取视频AD
            // A null or failed result shows nothing and never calls back into the page.
            AdViewFactory.loadAd("ql_task_video")?.observe(fragment,{
                if (it != null && it.isSuccess()){
                    AdRenderer.render(it,group)?.onComplete {
                        view.callHandler("signInVideoAdCallback")
                    }
                }
            })
            // Answered with 1 before the ad result arrives.
            callback.onResult("1")
        }catch (e : Throwable){
            // An exception while starting the load answers 0 instead of 1.
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
