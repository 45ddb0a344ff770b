/*
 * Sends this device's push registration id to the backend as a POST.
 */
package com.zm.clean.repository

import com.zm.common.Kue
import configs.http

object MainRepository {
    /** Tells the backend this device's push registration id (none without the push service). */
    fun reportRegistrationId(id: String?) {
        // A null or empty id sends nothing.
        if (id.isNullOrEmpty()) return
        http(Kue.getKue()).post {
            url = "/push/registrationId"
            data = mapOf("registrationId" to id)
        }
    }
}
