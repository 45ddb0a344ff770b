/*
 * Shows the permission guide page and refreshes it each time the fragment becomes visible. The
 * page is built in onCreateView, before any visibility callback, and the back icon returns through
 * the router.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.component.layout.PermissionGuideLayout

/**
 * The real-time protection page: its permissions (PermissionGuideLayout), brought up to date each
 * time it shows again, e.g. when the user comes back from a permission's system page.
 */
@Route(path = "/module_clean/main/permission")
class PermissionFragment : BaseFragment() {
    /**
     * Set in onCreateView; onFragmentVisible relies on that order.
     */
    private lateinit var page: PermissionGuideLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        page = PermissionGuideLayout(requireActivity())
        return page.container.also { page.backIcon.setOnClickListener { router.back() } }
    }

    override fun onFragmentVisible() {
        // Rechecks the permissions, so any permission granted on a system page shows as soon as
        // the user comes back.
        page.resumeAndRefresh()
    }
}
