package com.zm.common.component

import com.zm.common.BaseFragment

/** A screen shown as one of the main screen's bottom tabs. */
open class TabFragment : BaseFragment()
