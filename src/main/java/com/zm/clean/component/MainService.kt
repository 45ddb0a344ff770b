/*
 * Routed service that finds the MainFragment among the top activity's fragments and passes tab
 * lookups and switches to it. Both methods return null when there is no top activity, no fragment
 * manager or no MainFragment; init does nothing.
 */
package com.zm.clean.component

import android.content.Context

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity

import service.OnBottomNavigationSelected

@Route(path = "/main/service")
class MainService : OnBottomNavigationSelected {
    override fun init(context: Context?) {

    }

    /**
     * Returns at the first MainFragment in the fragments list, so any later ones are ignored.
     */
    override fun switchTab(path: String): Fragment? {
        BaseActivity.topActivity()?.let {
            it.supportFragmentManager?.let {
                it.fragments.forEach {
                    if(it is MainFragment){
                       return it.switchToTab(path)
                    }
                }
                return null
            }
        }
        return null
    }

    override fun getTab(path: String): Fragment? {
        BaseActivity.topActivity()?.let {
            it.supportFragmentManager?.let {
                it.fragments.forEach {
                    if(it is MainFragment){
                        return it.findTabFragment(path)
                    }
                }
            }
        }
        return null
    }

}
