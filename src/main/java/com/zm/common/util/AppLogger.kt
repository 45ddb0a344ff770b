/*
 * Wraps Timber so callers log with a fixed tag at debug, info or error level.
 */
package com.zm.common.util

import timber.log.Timber

/** The app's log, by tag and level. */
object AppLogger {
    /**
     * Makes a new Logger on each call.
     */
    fun tag(tag: String): Logger = Logger(tag)

    class Logger(private val tag: String) {
        fun debug(msg: String) = Timber.tag(tag).d(msg)

        fun info(msg: String) = Timber.tag(tag).i(msg)

        fun error(msg: String) = Timber.tag(tag).e(msg)
    }
}
