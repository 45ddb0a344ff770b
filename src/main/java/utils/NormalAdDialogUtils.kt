/*
 * Shows video and interstitial ads and a reward dialog that share one reusable instance. Both ad
 * methods return early when ad config says to skip or a navigation happened under 500 ms ago.
 * Otherwise they observe the named ad's LiveData with the fragment as lifecycle owner, render a
 * loaded ad into the given container and run the callback when it finishes. showNormalAdDialog
 * dismisses the shared dialog if it is attached, sets every field again, then shows it through the
 * fragment's manager.
 */
package utils

import ad.AdRenderer
import ad.AdViewFactory
import ad.repository.AdConfigManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import android.view.ViewGroup
import com.zm.common.router.RouteNavigator
import com.zm.common.util.ToastUtils
import component.NormalAdDialog

object NormalAdDialogUtils {
    /**
     * Created once for the object's lifetime, so every showNormalAdDialog call reconfigures and
     * reshows this same dialog.
     */
    private var dialog: NormalAdDialog = NormalAdDialog.newInstance()

    fun showVideoAd(
        fragment: Fragment?,
        view: ViewGroup,
        vedioAdName: String,
        rawCallback: () -> Unit = {}
    ) {

        if (AdConfigManager.shouldSkipAd()) {
            return
        }
        // The absolute difference counts either direction; a navigation 300 ms ago gives 300 <
        // 500, so nothing loads.
        if (Math.abs(System.currentTimeMillis() - RouteNavigator.lastNavigateTime()) < 500L) {
            return
        }
        ToastUtils.show(msg = "正在加载视频")
        // A null LiveData means nothing happens, and the observer can fire on each later value
        // while the fragment is active.
        AdViewFactory.getAdLiveData(vedioAdName)?.observe(
            fragment!!,
            Observer {
                // Null or not-yet-loaded values are ignored until a loaded one arrives.
                if (it != null && it.isLoaded()) {
                    val adView = AdRenderer.render(it, view)
                    adView?.setOnVideoFinished {
                        rawCallback()
                    }
                }
            })
    }


    fun showChapingAd(
        fragment: Fragment?,
        view: ViewGroup,
        vedioAdName: String,
        rawCallback: () -> Unit = {}
    ) {

        if (AdConfigManager.shouldSkipAd()) {
            return
        }
        if (Math.abs(System.currentTimeMillis() - RouteNavigator.lastNavigateTime()) < 500L) {
            return
        }
        AdViewFactory.getAdLiveData(vedioAdName)?.observe(
            fragment!!,
            Observer {
                if (it != null && it.isLoaded()) {
                    AdRenderer.render(it, view).apply {
                        this?.setOnFinished {
                            rawCallback()
                        }
                    }
                }
            })
    }

    fun showNormalAdDialog(
        fragment: Fragment?,
        coin: Int,//金币数量
        type: Int = 0,//弹框类型
        activityId: String = "",
        buttonText: String = "",
        vedioAdName: String = "",
        dialogAdName: String,
        starNum: Int = 0,
        callback: () -> Unit = {}
    ) {
        // Removes the attached instance first, because showing an already added fragment again
        // would fail.
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
        dialog.setCoin(coin)
        dialog.setType(type)
        dialog.setActivityId(activityId)
        dialog.setButtonText(buttonText)
        dialog.setVideoAdName(vedioAdName)
        dialog.setDialogAdName(dialogAdName)
        dialog.setStarNum(starNum)
        dialog.setOnDismiss {
            dialog.onAdFinished()
        }
        // The caller's callback runs before the dialog closes itself.
        dialog.setOnCallback {
            callback()
            if (dialog.isAdded) {
                dialog.dismissAllowingStateLoss()
            }
        }
        dialog.setCancelable(false)
        // With no fragment or manager, the dialog is configured but never shown.
        fragment?.fragmentManager?.let { dialog.show(it, "normalad") }
    }
}
