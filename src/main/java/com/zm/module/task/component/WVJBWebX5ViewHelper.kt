/*
 * One process-wide object, replaced rather than merged by CallPhoneHandler on each dial.
 */
package com.zm.module.task.component

import org.json.JSONObject

/** What the task page's handlers share: the data of the page's last dial call. */
object WVJBWebX5ViewHelper {
    var jsonParams = JSONObject()
}
