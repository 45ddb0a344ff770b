package service

import com.alibaba.android.arouter.facade.template.IProvider

/** The user's account (the provider at /mine/service); both calls wait for the answer. */
interface IMineService : IProvider {
    /** Gets a token for this device; false when none came. */
    fun requestToken(): Boolean

    /** Refreshes the signed-in user; false when it failed. */
    fun refreshUser(): Boolean
}
