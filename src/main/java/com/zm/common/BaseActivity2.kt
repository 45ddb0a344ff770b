package com.zm.common

/**
 * The activity of outside entries (widget, push): it shows the screens opened by route in one
 * container, like BaseActivity, without the app's main screens; closing its last screen closes it.
 */
open class BaseActivity2 : HostActivity()
