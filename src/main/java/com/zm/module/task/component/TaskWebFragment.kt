/*
 * Inflates the task page layout, then in initView registers four bridge handlers on its
 * WVJBWebView before loading the url argument. The three video handlers get this fragment as
 * lifecycle owner, the root view as the ad container and the web view for calls back into the
 * page. callPhone uses the shared CallPhoneHandler instance.
 */
package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.clean.R
import com.zm.common.BaseFragment
import wendu.WVJBWebView

/**
 * The task page: the web page of the argument "url", whose script can call the app's handlers:
 * the sign-in video, the game video, a video of the page's choice (each shown over the page) and
 * the dialer.
 */
@Route(path = "/module_task/page")
class TaskWebFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_task_web, container, false)

    override fun initView() {
        val page = requireView() as ViewGroup
        val web = page.findViewById<WVJBWebView>(R.id.task_web)
        web.registerHandler("playSignInVideo", SignInVideoHandler(this, page, web))
        web.registerHandler("playGameVideo", GameVideoHandler(this, page, web))
        web.registerHandler("playVideo", VideoHandler(this, page, web))
        web.registerHandler("callPhone", CallPhoneHandler.INSTANCE)
        // Handlers are registered before the page loads so its script can call them at once; with
        // no url argument nothing loads.
        arguments?.getString("url")?.let { web.loadUrl(it) }
    }
}
