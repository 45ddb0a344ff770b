/*
 * Shows a non-cancelable dialog listing whichever of three permissions (storage, device, location)
 * are missing, and lets the user accept, decline or close it while recording an
 * "isShowedUserAgreement" flag in kuePreferences. The caller creates it with newInstance(), then
 * sets the public flags and callbacks before the view is created, because onViewCreated reads them
 * only once to build the layout. Every exit path branches on Constants.isHomePage(). On the home
 * page, declining (or closing after agreeing) sets the flag to false and sends the user to the
 * launcher. Elsewhere it sets the flag to true and dismisses. closeCallback runs on each of these
 * paths.
 */
package component

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.zm.common.Kue
import com.zm.libSettings.R

import configs.Constants
import configs.kuePreferences

import timber.log.Timber

/**
 * 权限弹出框
 */
class PermissionDialog : DialogFragment() {

    companion object {
        /**
         * Takes no arguments and stores nothing in a Bundle, so a fragment the system recreates
         * starts with every property at its default value.
         */
        fun newInstance(): PermissionDialog {
            val frag = PermissionDialog()
            return frag
        }
    }

    private val logTag = "PermissionDialog"

    /**
     * When true and not in single-button mode, both the agree and disagree buttons are shown. On
     * the home page, it also makes the close button send the user to the launcher instead of
     * dismissing.
     */
    var agreed: Boolean = false

    //是否拥有读写权限
    var storageGranted: Boolean = false

    //是否拥有设备权限
    var deviceGranted: Boolean = false

    //是否拥有定位权限
    var locationGranted: Boolean = false

    //是否是singleButton的模式
    var singleButtonMode: Boolean = false

    private var dismissOnBack: Boolean = false

    /**
     * Each callback defaults to an empty lambda, so invoking one the caller never assigned does
     * nothing.
     */
    var userAgreementCallback: () -> Unit = {}
    var privacyPolicyCallback: () -> Unit = {}
    var openPermissionCallback: () -> Unit = {}
    var closeCallback: () -> Unit = {}

    /**
     * 将dismiss能力公布
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_permission, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(logTag).d("onViewCreated")

        // Together with isCancelable = false below, this blocks outside taps and the back key, so
        // the dialog closes only through the click handlers in this method.
        dialog?.setCanceledOnTouchOutside(false)

        // A tap on the root view closes the dialog only when not on the home page; on the home
        // page the tap is ignored.
        view.setOnClickListener {
            if (!Constants.isHomePage()) {
                closeCallback.invoke()
                dismissAllowingStateLoss()
            }
        }

        //设置不可以返回关闭
        isCancelable = false

        // Single-button mode hides the agreement text and keeps its own tv_agree label; the other
        // mode builds the clickable agreement text.
        if (singleButtonMode) {
            view.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_agree).text = "知道了"
        } else {
            view.findViewById<TextView>(R.id.tv_agree).text = "立即开启"

            //隐私条款
            view.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            // The text is built from five appended pieces. Only the two bracketed titles carry a
            // ClickableSpan, each covering its whole string from 0 to its length.
            val contentTv = SpannableString("请您在使用前仔细阅读")
            val userAgreement = SpannableString("《用户协议》")
            //设置点击监听
            userAgreement.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (userAgreementCallback != {}) {
                        userAgreementCallback.invoke()
                    }
                }

                //设置点击文字颜色，系统默认连接文字为蓝色
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The custom color is applied only while a context is attached; otherwise the
                    // default link color set by super stays.
                    context?.let { ds.color = it.resources.getColor(R.color.color_015AFF) }
                }
            }, 0, userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacyPolicy = SpannableString("《隐私政策》")
            //设置点击监听
            privacyPolicy.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (privacyPolicyCallback != {}) {
                        privacyPolicyCallback.invoke()
                    }
                }

                //设置点击文字颜色，系统默认连接文字为蓝色
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    context?.let { ds.color = it.resources.getColor(R.color.color_015AFF) }
                }
            }, 0, privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val contentTvTwo = SpannableString("。开始使用代表您已阅读并同意。")

            view.findViewById<TextView>(R.id.tv_content).append(contentTv)
            view.findViewById<TextView>(R.id.tv_content).append(userAgreement)
            view.findViewById<TextView>(R.id.tv_content).append("及")
            view.findViewById<TextView>(R.id.tv_content).append(privacyPolicy)
            view.findViewById<TextView>(R.id.tv_content).append(contentTvTwo)
            //设置文字的点击事件
            view.findViewById<TextView>(R.id.tv_content).movementMethod =
                LinkMovementMethod.getInstance()
        }

        // Each row is visible only when its permission is not granted. For example, storageGranted
        // = true with the other two false shows only the device and location rows.
        view.findViewById<RelativeLayout>(R.id.rl_permission_storage).visibility =
            if (storageGranted) {
                View.GONE
            } else {
                View.VISIBLE
            }
        view.findViewById<RelativeLayout>(R.id.rl_permission_device).visibility =
            if (deviceGranted) {
                View.GONE
            } else {
                View.VISIBLE
            }
        view.findViewById<RelativeLayout>(R.id.rl_permission_location).visibility =
            if (locationGranted) {
                View.GONE
            } else {
                View.VISIBLE
            }

        //是否已经同意 (单按钮模式只有一个按钮，保留上面的文字)
        if (agreed && !singleButtonMode) {
            //已经同意过
            view.findViewById<TextView>(R.id.tv_agree).text = "同意"
            // The disagree button appears only in this case (agreed and not single-button mode);
            // every other combination hides it.
            view.findViewById<TextView>(R.id.tv_disagree).visibility = View.VISIBLE
        } else {
            //未同意
            if (!singleButtonMode) view.findViewById<TextView>(R.id.tv_agree).text = "立即开启"
            view.findViewById<TextView>(R.id.tv_disagree).visibility = View.GONE
        }

        //点击同意 打开全部权限
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            if (openPermissionCallback != {}) {
                openPermissionCallback.invoke()
            }
            // Accepting stores the flag as true with apply(), which writes asynchronously, and
            // then closes the dialog.
            val mJsonPref = kuePreferences(Kue.getKue()).edit()
            //更新数据
            mJsonPref.putBoolean("isShowedUserAgreement", true)
            //提交
            mJsonPref.apply()

            closeCallback.invoke()
            dismissAllowingStateLoss()
        }

        //点击不同意
        view.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {

            // On the home page, declining stores false so the agreement dialog is shown again,
            // then opens the launcher. This branch does not dismiss the dialog.
            if (Constants.isHomePage()) {
                //首页 点击不同意关闭应用
                //修改首页不弹用户协议标志位，需要重新弹出用户协议Dialog
                val mJsonPref = kuePreferences(Kue.getKue()).edit()
                //更新数据
                mJsonPref.putBoolean("isShowedUserAgreement", false)
                //提交
                mJsonPref.apply()

                //跳转桌面
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                startActivity(home)
            } else {
                //启动页 点击不同意同意不显示首页的用户协议
                val mJsonPref = kuePreferences(Kue.getKue()).edit()
                //更新数据
                mJsonPref.putBoolean("isShowedUserAgreement", true)
                //提交
                mJsonPref.apply()

                // Off the home page, declining still stores true, so the home page will not show
                // the agreement again.
                dismissAllowingStateLoss()
            }

            // Runs after either branch, including the home-page case where the dialog stays open.
            closeCallback.invoke()
        }

        //点击关闭
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {

            // Invoked before the branch, so the caller is notified even when the dialog is not
            // dismissed.
            closeCallback.invoke()
            //首页还是启动页
            if (Constants.isHomePage()) {

                // On the home page, a user who has already agreed is sent to the launcher with the
                // flag reset to false. A user who has not agreed just gets the dialog dismissed.
                if (agreed) {
                    //修改首页不弹用户协议标志位，退出应用
                    val mJsonPref = kuePreferences(Kue.getKue()).edit()
                    //更新数据
                    mJsonPref.putBoolean("isShowedUserAgreement", false)
                    //提交
                    mJsonPref.apply()

                    //跳转桌面
                    val home = Intent(Intent.ACTION_MAIN)
                    home.addCategory(Intent.CATEGORY_HOME)
                    startActivity(home)
                } else {
                    //可以关闭
                    dismissAllowingStateLoss()
                }
            }else{
                //可以关闭
                dismissAllowingStateLoss()
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
