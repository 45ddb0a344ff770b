/*
 * A small HTTP client on HttpURLConnection. get or post builds an HttpRequest from a block, and
 * send runs it either on the caller's thread or on a shared daemon pool. fetch does the network
 * work and returns the body or throws. Asynchronous results and failures are posted to the main
 * thread, so callbacks may touch views or set LiveData values. The top-level helpers read the
 * backend's JSON envelope of "code" and "data".
 */
package configs

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zm.common.Kue
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** One call to the backend: a path under ServerConfig.baseUrl() (or a whole URL) and its data. */
class HttpRequest {
    var url: String = ""
    /**
     * For GET, each entry becomes a query parameter via toString(), so a null value becomes the
     * text "null". For POST, the map is sent as JSON.
     */
    var data: Map<String, Any?> = emptyMap()
    /** true: the call waits and hands the body back; false: it returns null and calls success or error later. */
    var synch: Boolean = false
    internal var onSuccess: (String) -> Unit = {}
    internal var onError: (Throwable) -> Unit = {}

    fun success(block: (String) -> Unit) {
        onSuccess = block
    }

    fun error(block: (Throwable) -> Unit) {
        onError = block
    }
}

/** The backend's client: GET sends data as query parameters, POST as a JSON body; the answer is the body text. */
class Http(private val kue: Kue) {
    fun get(block: HttpRequest.() -> Unit): String? = send("GET", HttpRequest().apply(block))

    fun post(block: HttpRequest.() -> Unit): String? = send("POST", HttpRequest().apply(block))

    private fun send(method: String, request: HttpRequest): String? {
        if (request.synch) {
            return try {
                // Synchronous path: onSuccess runs on the calling thread before the body is
                // returned, and a failure calls onError and then returns null.
                fetch(method, request).also(request.onSuccess)
            } catch (e: Exception) {
                request.onError(e)
                null
            }
        }
        executor.execute {
            try {
                val body = fetch(method, request)
                main.post { request.onSuccess(body) }
            } catch (e: Exception) {
                main.post { request.onError(e) }
            }
        }
        return null
    }

    private fun fetch(method: String, request: HttpRequest): String {
        // Any url starting with "http" (so also "https") is used whole; a path such as
        // "/user/coin" is appended to the base URL.
        var address = if (request.url.startsWith("http")) request.url else ServerConfig.baseUrl() + request.url
        if (method == "GET" && request.data.isNotEmpty()) {
            val uri = Uri.parse(address).buildUpon()
            request.data.forEach { (k, v) -> uri.appendQueryParameter(k, v.toString()) }
            address = uri.build().toString()
        }
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("udi", Constants.getUdi())
            if (method == "POST") {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray encodes in UTF-8, matching the charset declared in the header.
                connection.outputStream.use { it.write(gson.toJson(request.data).toByteArray()) }
            }
            // Any status other than 200, even another 2xx, is thrown as an IOException and so
            // reaches onError.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode} for ${request.url}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on both the normal return and the throw.
            connection.disconnect()
        }
    }

    companion object {
        /**
         * A cached pool starts a new thread per concurrent call and reuses idle ones. Daemon
         * threads do not keep the process alive.
         */
        private val executor = Executors.newCachedThreadPool { Thread(it, "http").apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())
        internal val gson = Gson()
    }
}

fun http(kue: Kue): Http = Http(kue)

/** The answer's "code" (0: success), or null when it has none. */
fun getCode(body: String): Int? {
    val root = JsonParser.parseString(body).asJsonObject
    // Throws when the body is not a JSON object. For example, {"code":0,"data":{...}} gives 0 and
    // {"msg":"x"} gives null.
    return if (root.has("code")) root.get("code").asInt else null
}

/** The answer's "data" object as [type]. */
fun <T> parseData(body: String, type: Class<T>): T =
    Http.gson.fromJson(JsonParser.parseString(body).asJsonObject.get("data"), type)

/** The answer's "data" array as a list of [type]. */
fun <T> parseList(body: String, type: Class<T>): List<T> =
    Http.gson.fromJson(JsonParser.parseString(body).asJsonObject.get("data"), TypeToken.getParameterized(List::class.java, type).type)
