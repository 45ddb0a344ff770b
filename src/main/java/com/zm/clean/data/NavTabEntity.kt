package com.zm.clean.data

/** One bottom tab of the main screen: the route path of its screen and its title. */
data class NavTabEntity(val path: String, val title: String)
