/*
 * Sends one key and value report, with optional extra strings, as a POST to /report/data.
 */
package com.zm.clean.datareport

import com.zm.common.Kue
import configs.http

/** The app's big-data reports: a key (the function or page) and a short action code, sent to the backend. */
object BigDataReportV2 {
    @JvmStatic
    fun report(key: String, value: String) = report(key, value, emptyList())

    /** The same, with [extra] values (a time, a name, ...). */
    @JvmStatic
    fun report(key: String, value: String, extra: List<String>) {
        // No success or error block is set here.
        http(Kue.getKue()).post {
            url = "/report/data"
            data = mapOf("key" to key, "value" to value, "extra" to extra)
        }
    }
}
