package utils

import android.content.Context
import com.zm.common.BaseActivity
import com.zm.common.router.RouteNavigator
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolProvider
import component.TextTipsDialog

object WidgetTipsHelper {
    /** Invites the user, over the screen in front, to put the app's widget on the home screen (the widget page). */
    fun show(context: Context) {
        val manager = BaseActivity.topActivity()?.supportFragmentManager ?: return
        val dialog = TextTipsDialog.newInstance()
        dialog.setTitleText("添加桌面小组件")
        dialog.setContentText("在桌面添加${context.getString(com.zm.clean.R.string.app_name)}小组件，一键清理更方便")
        dialog.setOnConfirmClick {
            dialog.dismissAllowingStateLoss()
            RouteNavigator.navigate("/module_mine/index/widget")
        }
        DialogPoolProvider.get("main").enqueue(DialogPool.Request(dialog, "widgetTips", manager, 2))
    }
}
