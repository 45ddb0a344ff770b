package service

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/** The main screen's bottom tabs, by route path (the provider at /main/service). */
interface OnBottomNavigationSelected : IProvider {
    /** Shows the tab of [path]; its fragment, or null when the main tabs hold no such tab. */
    fun switchTab(path: String): Fragment?

    /** The fragment of the tab of [path], not switching to it. */
    fun getTab(path: String): Fragment?
}
