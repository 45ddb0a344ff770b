/*
 * Opens the paged picture details of a special clean. It builds the pager page from the last scan
 * result of the type, with every row passed through copy() and then unchecked before the page sees
 * it. Back returns through the router.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.component.layout.SpicialCleanPagerLayout
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import com.zm.module.clean.impl.BaseCleanImpl

/**
 * The pictures of a special clean's rows, a tab a row, to check, export or clean
 * (SpicialCleanPagerLayout); it opens on the row at "index" of the last scan of "type", its files
 * unchecked; "id" goes on to the result page.
 */
@Route(path = "/module_clean/main/spicial_clean/details")
class SpicialCleanDetailsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing type or index reads as 0, and a missing id as -1, which is then handed to the
        // page.
        val type = arguments?.getInt("type") ?: 0
        val page = SpicialCleanPagerLayout(requireActivity(), arguments?.getInt("index") ?: 0, arguments?.getInt("id", -1) ?: -1)
        // No result held gives an empty list. Each row's isChecked is set to false after copy(),
        // so the page always opens with nothing selected.
        page.setData(type, BaseCleanImpl.lastResult(type).orEmpty().map { BaseCleanSpicialItemInfo.copy(it).apply { isChecked = false } })
        return page.container.also { page.backButton.setOnClickListener { router.back() } }
    }
}
