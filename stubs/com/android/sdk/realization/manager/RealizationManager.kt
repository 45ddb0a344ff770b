/*
 * Stand-in for the "realization" (monetisation) SDK's manager (com.android.sdk.realization), which
 * is not rebuilt: it keeps the channel id (qid) it is given.
 */
package com.android.sdk.realization.manager

object RealizationManager {
    private var qid = ""

    fun reSetQid(qid: String) {
        this.qid = qid
    }
}
