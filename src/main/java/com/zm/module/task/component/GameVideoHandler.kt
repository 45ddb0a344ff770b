/*
 * A JS bridge handler that plays the ql_game_video1 ad over the given group when the page asks.
 * After the rendered ad completes, it calls the page's revive or spirit handler, chosen by the
 * type in the request data. The page is answered 1 once loading starts, or 0 if setup throws.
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

class GameVideoHandler(val fragment: Fragment, val group: ViewGroup, val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?,callback:WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // When ads are disabled, this returns before the bridge callback is ever answered.
            if(AdConfigManager.isAdDisabled()) return;
            val json = JSONObject(data.toString())

            // Defaults to 0 when type is absent; a type value that is not an integer makes getInt
            // throw, and the catch then answers 0.
            var type = 0
            if (json.has("type")) {
                type = json.getInt("type")
            }


            // 获取视频AD
            ToastUtils.show("正在加载视频")
            // Observed with the fragment as the lifecycle owner, so results stop arriving once it
            // is destroyed; a null LiveData plays nothing but still answers 1.
            AdViewFactory.loadAd("ql_game_video1")?.observe(fragment,{
                if (it != null && it.isSuccess()){
                    AdRenderer.render(it,group)?.onComplete {
                        // Only type 1 fires the revive callback. A missing type or any other value
                        // fires the spirit one.
                        if (type == 1){
                            view.callHandler("gameReviveCallback")
                        }else{
                            view.callHandler("gameSpiritCallback")
                        }
                    }
                }
            })
            // Reports 1 once loading has started, before the ad has loaded or played.
            callback.onResult("1")

        }catch (e : Throwable){
            e.printStackTrace()
            // Data that is not valid JSON ends up here and is answered with 0.
            callback.onResult("0")

        }
    }
}
