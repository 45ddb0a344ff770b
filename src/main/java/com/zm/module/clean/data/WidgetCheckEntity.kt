package com.zm.module.clean.data

/** The backend's widget check: is_check "1" asks for the widget tips, "2" does not. */
data class WidgetCheckEntity(val is_check: String?)
