/*
 * Replacement for the JavaScript bridge WebView of the package wendu (served by no registry), with
 * the member names the task page's handlers call. The page calls a native handler by name, with
 * data and an optional answer callback: WVJBridge.callHandler(name, data, function (answer) {});
 * native code calls a handler that the page registered with WVJBridge.registerHandler(name, fn)
 * through callHandler(name). The page side is injected once a page has loaded (it then fires the document
 * event "WVJBridgeReady") and reaches native code through the JavascriptInterface "WVJBNative".
 */
package wendu

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    /** A native handler: [handler] gets the page's data (its JSON text, or null) and answers through [callback]. */
    interface WVJBHandler<T, R> {
        fun handler(data: T?, callback: WVJBResponseCallback<R>)
    }

    /** The answer to one call of the page. */
    interface WVJBResponseCallback<T> {
        fun onResult(data: T)
    }

    private val handlers = mutableMapOf<String, WVJBHandler<Any, Any>>()
    private val main = Handler(Looper.getMainLooper())

    init {
        @Suppress("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        addJavascriptInterface(Native(), "WVJBNative")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                evaluateJavascript(PAGE_SIDE, null)
            }
        }
    }

    /** Lets the page call [handler] under [name]. */
    fun registerHandler(name: String, handler: WVJBHandler<Any, Any>) {
        handlers[name] = handler
    }

    /** Calls the page's handler [name]. */
    fun callHandler(name: String) {
        main.post { evaluateJavascript("WVJBridge._handle(${JSONObject.quote(name)})", null) }
    }

    /** What the page's script calls: runs the handler on the main thread and sends its answer back to the page. */
    inner class Native {
        @JavascriptInterface
        fun call(name: String, data: String?, callbackId: String?) {
            main.post {
                handlers[name]?.handler(data, object : WVJBResponseCallback<Any> {
                    override fun onResult(data: Any) {
                        if (callbackId.isNullOrEmpty()) return
                        main.post {
                            evaluateJavascript("WVJBridge._respond(${JSONObject.quote(callbackId)}, ${JSONObject.quote(data.toString())})", null)
                        }
                    }
                })
            }
        }
    }

    private companion object {
        const val PAGE_SIDE = """window.WVJBridge || (function () {
  var handlers = {}, answers = {}, next = 0;
  window.WVJBridge = {
    registerHandler: function (name, fn) { handlers[name] = fn; },
    callHandler: function (name, data, answer) {
      var id = '';
      if (answer) { id = 'cb' + (++next); answers[id] = answer; }
      WVJBNative.call(name, data == null ? null : typeof data == 'string' ? data : JSON.stringify(data), id);
    },
    _respond: function (id, data) { var fn = answers[id]; delete answers[id]; if (fn) fn(data); },
    _handle: function (name) { var fn = handlers[name]; if (fn) fn(); }
  };
  document.dispatchEvent(new Event('WVJBridgeReady'));
})();"""
    }
}
