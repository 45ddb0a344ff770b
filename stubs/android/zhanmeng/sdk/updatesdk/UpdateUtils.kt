/*
 * Stand-in for the update SDK (android.zhanmeng.sdk.updatesdk, served by no registry): the check.
 * It posts the app's key, version, UDI and user id to the check URL it was set up with, tells the
 * listener what the answer says ({"code":0,"data":{"hasUpdate","version","updateType"}}), and
 * posts that result to the report URL. It draws no upgrade dialog and downloads nothing.
 */
package android.zhanmeng.sdk.updatesdk

import android.graphics.drawable.Drawable
import android.zhanmeng.sdk.updatesdk.liseners.UpdateLisener
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object UpdateUtils {
    private var checkUrl = ""
    private var reportUrl = ""
    private val params = JSONObject()
    private var icon: Drawable? = null
    private var listener: UpdateLisener? = null

    fun setup(checkUrl: String, reportUrl: String, appKey: String, version: String, udi: String, userId: String): UpdateUtils {
        this.checkUrl = checkUrl
        this.reportUrl = reportUrl
        params.put("appKey", appKey).put("version", version).put("udi", udi).put("userId", userId)
        return this
    }

    /** The icon of the upgrade dialog. */
    fun setIcon(icon: Drawable?): UpdateUtils {
        this.icon = icon
        return this
    }

    fun setListener(listener: UpdateLisener): UpdateUtils {
        this.listener = listener
        return this
    }

    /** Asks the check URL (on the caller's thread); [force] goes with the question. */
    fun checkUpdate(force: Boolean) {
        try {
            val answer = JSONObject(post(checkUrl, JSONObject(params.toString()).put("force", force)))
            if (answer.optInt("code", -1) != 0) throw IOException("update check refused: $answer")
            val data = answer.optJSONObject("data") ?: JSONObject()
            val hasUpdate = data.optBoolean("hasUpdate")
            listener?.onCheckResult(hasUpdate, data.optString("version"), data.optInt("updateType"))
            post(reportUrl, JSONObject(params.toString()).put("event", "check").put("hasUpdate", hasUpdate))
        } catch (e: Exception) {
            listener?.onError(e)
        }
    }

    private fun post(url: String, body: JSONObject): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
