/*
 * Hosts a WebView created in code that loads the url argument. Back presses step through page
 * history, and the WebView is destroyed when the view is torn down.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment

/** The web page of the agreement and privacy links: shows the page of its argument "url". */
@Route(path = "/module_mine/index/secrets")
class SecretsFragment : BaseFragment() {
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).also {
            webView = it
            // The default WebViewClient keeps link navigation inside this WebView.
            it.webViewClient = WebViewClient()
            it.loadUrl(arguments?.getString("url") ?: "")
        }

    /** Back goes back in the page's history first. */
    override fun onBackPressed(): Boolean {
        // Returns false when there is no page history to go back through.
        val web = webView?.takeIf { it.canGoBack() } ?: return false
        web.goBack()
        return true
    }

    override fun onDestroyView() {
        // Destroyed and cleared before super, so a recreated view builds a fresh WebView.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
