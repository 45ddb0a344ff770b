/*
 * Hosts the scan-and-list panel of one special clean. It sets up the panel with that type's title
 * and count suffix, and replaces itself with the result page when the panel's listener fires. Back
 * returns through the router.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.component.layout.CleanResultPanel

/**
 * A special clean (type 1 pictures, 2 short videos, 3 QQ, 4 WeChat, 5 uninstall residue): the
 * scan and its list (CleanResultPanel over the type's CleanImpl). When the scan finds nothing, the
 * result page says so in its place.
 */
@Route(path = "/module_clean/main/spicial_clean")
class SpicialCleanFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Defaults to 1 (pictures). The type must lie between 1 and 5, because it indexes the
        // lists below at type − 1, and any other value throws.
        val type = arguments?.getInt("type", 1) ?: 1
        val panel = CleanResultPanel(requireActivity(), router)
        // For type 3 this passes TITLES[2] and SUFFIXES[2]; the 0 and the id (−1 when absent) go
        // to the panel as given.
        panel.setData(type, TITLES[type - 1], SUFFIXES[type - 1], 0, arguments?.getInt("id", -1) ?: -1)
        panel.setListener {
            // router.replace swaps this page out, so leaving the result page does not lead back to
            // an empty scan.
            router.replace("/module_clean/main/clean_succ", mapOf("type" to type, "title" to TITLES[type - 1], "contentText" to "手机已经很干净了"))
        }
        return panel.container.also { panel.backIcon.setOnClickListener { router.back() } }
    }

    private companion object {
        /**
         * Both lists are in type order; position type − 1 holds that type's title and the word
         * shown after its count.
         */
        val TITLES = listOf("图片专清", "短视频专清", "QQ专清", "微信专清", "卸载残留")
        val SUFFIXES = listOf("张图片", "短视频缓存", "QQ文件", "微信文件", "残留文件")
    }
}
