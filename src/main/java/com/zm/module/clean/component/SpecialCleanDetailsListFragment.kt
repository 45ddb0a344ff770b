/*
 * Builds the uninstall-residue file list for one row and feeds it the last scan result of the
 * given type. Back returns through the router.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.component.layout.SpicialCleanSecondLayout
import com.zm.module.clean.impl.BaseCleanImpl

/**
 * The files of a row of the uninstall residue, to check and clean (SpicialCleanSecondLayout): the
 * row at "index" of the last scan of "type", its files all checked when "isSelect".
 */
@Route(path = "/module_clean/main/special_clean/details_list")
class SpecialCleanDetailsListFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This throws when the page is opened without arguments; a missing int reads as 0 and a
        // missing isSelect as false.
        val args = requireArguments()
        val type = args.getInt("type")
        val page = SpicialCleanSecondLayout(requireActivity(), args.getInt("index"), type, args.getBoolean("isSelect"))
        // When no scan result is held, the page gets an empty list rather than null.
        page.setData(BaseCleanImpl.lastResult(type).orEmpty())
        return page.container.also { page.backButton.setOnClickListener { router.back() } }
    }
}
