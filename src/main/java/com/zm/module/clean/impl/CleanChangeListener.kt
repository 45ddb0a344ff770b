/*
 * A fun interface, so adapters can be given a lambda.
 */
package com.zm.module.clean.impl

/** Told when a row of a special clean's list is checked or unchecked. */
fun interface CleanChangeListener {
    fun onSelectionChanged()
}
