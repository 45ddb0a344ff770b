/*
 * Stand-in for the app's backend server (configs.ServerConfig.baseUrl()), which can't be had here.
 * It is no part of the app: the tests and README's start run it on a free port of localhost and
 * point the preference "server_url" at it. It keeps every request it is sent (received) and
 * answers {"code":0,"data":...} from what it holds: the data file backend.json beside it (sample
 * data by path, which a test may change through [BackendServer.data]) and the tokens it has handed
 * out. A path with nothing held (a report) answers {"code":0}; a page (.html) answers its HTML.
 */
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer(dataFile: File = File("stubs/server/backend.json")) {
    /** A request: its path and what came with it (a POST's JSON body, or a GET's query). */
    class Request(val path: String, val data: JsonObject)

    /** What it answers from, by path. */
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    /** Every request it was sent, in order. */
    val received = CopyOnWriteArrayList<Request>()

    /** The tokens handed out, by the device's UDI (the header "udi"). */
    private val tokens = HashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL, for the preference "server_url". */
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                respond(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val sent = if (exchange.requestMethod == "POST") {
            exchange.requestBody.readBytes().toString(Charsets.UTF_8).let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        } else {
            JsonObject().apply {
                uri.rawQuery?.split("&")?.map { it.split("=", limit = 2) }?.forEach {
                    addProperty(URLDecoder.decode(it[0], "UTF-8"), URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8"))
                }
            }
        }
        received += Request(uri.path, sent)
        val page = uri.path.endsWith(".html")
        val body = (if (page) data.get(uri.path)?.asString ?: "" else answer(uri.path, sent, exchange.requestHeaders.getFirst("udi") ?: "").toString()).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (page) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun answer(path: String, sent: JsonObject, udi: String): JsonObject {
        val held = data.get(path)
        return when (path) {
            // the strategy held for the scene sent as "sence"
            "/ad_action/strategy" -> held.asJsonObject.get(sent.get("sence")?.asString ?: "")?.let(::ok)
                ?: JsonObject().apply { addProperty("code", 1); addProperty("msg", "no strategy for this scene") }
            // the device's token (made at its first request), with what the data file adds to it
            "/user/token" -> ok(held.deepCopy().asJsonObject.apply {
                addProperty("token", synchronized(tokens) { tokens.getOrPut(udi) { UUID.randomUUID().toString() } })
            })
            // an update when the version held is newer than the one sent
            "/api/outer/uncheck/app/versionControl/check" -> ok(held.deepCopy().asJsonObject.apply {
                addProperty("hasUpdate", get("version").asString.toInt() > (sent.get("version")?.asString?.toIntOrNull() ?: 0))
            })
            else -> ok(held)
        }
    }

    private fun ok(data: JsonElement?) = JsonObject().apply {
        addProperty("code", 0)
        if (data != null) add("data", data)
    }
}
