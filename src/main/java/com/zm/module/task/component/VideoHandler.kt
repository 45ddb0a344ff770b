/*
 * A JS bridge handler that plays the ad position named by the page's video_pos over the given
 * group. After the rendered ad completes, it calls the JS handler the page named in callBack, so
 * one handler serves any video placement.
 */
package com.zm.module.task.component

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.util.ToastUtils
import org.json.JSONObject
import wendu.WVJBWebView

class VideoHandler(val fragment: Fragment, val group: ViewGroup, val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?,callback:WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // When ads are disabled, it returns without answering the page.
            if(AdConfigManager.isAdDisabled()) return
            val json = JSONObject(data.toString())
            // Both keys are required. getString throws when either is missing, and the catch then
            // reports 0.
            val callBack = json.getString("callBack")
            val video_pos = json.getString("video_pos")

            ToastUtils.show("正在加载视频")
            //获取视频AD
            AdViewFactory.loadAd(video_pos)?.observe(fragment,{
                // A null or failed result plays nothing and never calls callBack.
                if (it != null && it.isSuccess()){
                    AdRenderer.render(it,group)?.onComplete {
                        // Calls the JS function named by the page once the rendered ad fires its
                        // callback.
                        view.callHandler(callBack)
                    }
                }
            })
            // 1 only means the load was started.
            callback.onResult("1")
        }catch (e : Throwable){
            // Data that is not valid JSON, or a missing key, is answered with 0.
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
