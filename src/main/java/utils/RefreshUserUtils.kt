/*
 * Makes sure a usable token exists before the caller continues. With no token, it waits for the
 * UDI listener and then shows a network error, refreshes the user on a pool thread when there is
 * no device id, or refreshes TokenLiveData. With a token, it refreshes when the token is invalid
 * and otherwise calls success at once. isTokenError reports the same bad-token cases, plus a
 * network type of 0.
 */
package utils

import android.content.Context
import android.os.AsyncTask
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.zm.common.router.RouteNavigator
import com.zm.common.util.ToastUtils
import com.zm.libSettings.R
import configs.Constants
import livedata.TokenLiveData
import magicx.device.UdiHelper
import service.IMineService

/**
 * @Description:同步注册用户相关
 *
 */
object RefreshUserUtils {

    /**
     * On the TokenLiveData.refresh paths, and when the token is still empty after the UDI
     * callback, neither callback is called here.
     */
    fun getUserTokenInfo(context: Context, failCallback: () -> Unit = {}, successCallBack: () -> Unit = {}) {
        if (Constants.token.isEmpty()) {
            UdiHelper.addListener(object : UdiHelper.OnUdiReceiveListener {
                override fun onUDIReceive() {
                    if (Constants.token.isEmpty()) {
                        ToastUtils.show(
                            msg = context.getString(R.string.tip_net_error)
                        )
                    } else {
                        val defaultDevice = Constants.deviceId()
                        if (defaultDevice.isEmpty()) {
                            // refreshUser runs off the main thread, so successCallBack and
                            // failCallback run on that pool thread too.
                            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                                val service = RouteNavigator.service("/mine/service") as IMineService
                                var result = service.refreshUser()
                                if (result) {
                                    successCallBack()
                                } else {
                                    failCallback()
                                    ToastUtils.show(
                                        msg = "亲，网络连接好像有异常，请检查！"
                                    )
                                }
                            }
                        } else {
                            TokenLiveData.refresh()
                        }
                    }
                }
            })
        } else {
            // The token is known non-empty in this branch, so only validity decides between
            // refreshing and success.
            if (Constants.token.isNotEmpty() && !Constants.isTokenValid()) {
                //如果token不为空，则判断是否有效。
                TokenLiveData.refresh()
            } else {
                successCallBack()
            }
        }
    }


    fun isTokenError(context: Context): Boolean {
        // Returns true for network type 0 even with a valid token, and for an empty or invalid
        // token on any network.
        return NetWorkTypeHelper.getInstance(context)
            .getNetworkType() == 0 || (Constants.token.isEmpty() || Constants.token.isNotEmpty() && !Constants.isTokenValid())
    }
}
