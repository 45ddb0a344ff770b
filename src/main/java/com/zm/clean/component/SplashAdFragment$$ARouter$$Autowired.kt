/*
 * Copies the isHotStartBack argument into SplashAdFragment.hotStartBack, keeping the field's
 * current value when the argument is absent.
 */
package com.zm.clean.component

import com.alibaba.android.arouter.facade.template.ISyringe

class `SplashAdFragment$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as SplashAdFragment
        substitute.hotStartBack = substitute.arguments!!.getBoolean("isHotStartBack", substitute.hotStartBack)
    }
}
