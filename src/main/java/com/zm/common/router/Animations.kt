/*
 * Pairs the enter and exit animation resources given to fragment transactions.
 */
package com.zm.common.router

/** How a screen comes in and the one under it goes. */
enum class Animations(val enter: Int, val exit: Int) {
    DEFAULT(android.R.anim.fade_in, android.R.anim.fade_out)
}
