/*
 * Shows a translucent screen with a three-column grid of six fixed status tiles and lets the user
 * ask the launcher to pin the home-screen widget. onCreate sets the window flags, inflates the
 * layout, fills the grid, then wires the back and add buttons. The add button logs two analytics
 * events, then calls setWidgetToHome, and shows a toast when that returns false.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.util.ToastUtils
import com.zm.module.mine.R
import com.zm.module.mine.adapter.WidgetAdapter
import com.zm.module.mine.helper.setWidgetToHome
import com.zm.module.mine.model.MinelistEntity

import helpers.EventTracker

import kotlinx.android.synthetic.main.activity_widget_layout.*

@Route(path = "/module_mine/index/widget")
class WidgetActivity : AppCompatActivity() {

    // Created lazily on first use in setupRecyclerView.
    private val adapterWidget by lazy {
        WidgetAdapter()
    }

    private fun setupRecyclerView() {
        // Only the second entry sets bottomText and showBottomText.
        val dataList = ArrayList<MinelistEntity>().apply {
            add(MinelistEntity(title = "大量垃圾", icon = R.drawable.icon_clean_status_clean_))
            add(MinelistEntity(title = "手机加速", icon = R.drawable.ic_percent_67_white, bottomText = "66%", showBottomText = true))
            add(MinelistEntity(title = "病毒查杀", icon = R.drawable.icon_clean_status_virus_))
            add(MinelistEntity(title = "网络加速", icon = R.drawable.icon_clean_status_network_))
            add(MinelistEntity(title = "支付环境", icon = R.drawable.icon_clean_status_pay_))
            add(MinelistEntity(title = "软件管理", icon = R.drawable.icon_clean_status_uninstall_))
        }
        adapterWidget.addData(dataList)
        // With a span count of 3, the six entries form two rows of three.
        recycler_view_widget.layoutManager = GridLayoutManager(this, 3)
        recycler_view_widget.adapter = adapterWidget
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Passing the same value as flag and mask turns blur on and leaves other flags, including
        // the translucent status flag, untouched.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        // The synthetic view properties used below resolve only after this call, so
        // setupRecyclerView must follow it.
        setContentView(R.layout.activity_widget_layout)
        setupRecyclerView()

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        add_to_home.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both events are sent on every click, before the pin attempt and whatever its
                // outcome.
                EventTracker.track("user_action", listOf("appwidget", "ql_appwidget_set_add_desktop_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tj_c")
                // False covers API below 26, launchers without pin support and any caught
                // exception.
                if (!setWidgetToHome(this@WidgetActivity)) {
                    ToastUtils.show("您的手机暂不支持，请手动设置")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
