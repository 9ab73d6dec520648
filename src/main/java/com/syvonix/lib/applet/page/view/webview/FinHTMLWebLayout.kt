/*
 * Hosts a WebView from the com.tencent.smtt SDK and a progress bar inside a FrameLayout, so web
 * pages can be shown within the applet. The four-argument constructor stores the config, API
 * context and listener, then calls initView. initView inflates the layout and wires a page client,
 * a chrome client and this object as script bridge and swipe listener. Page finish and main-frame
 * error events for http(s) URLs go to the host activity as "onWebviewLoad" or "onWebviewError",
 * tagged with the current page webview id. Page script calls arrive through webInvoke, and answers
 * go back through webCallback as a javascript: URL.
 */
package com.syvonix.lib.applet.page.view.webview

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.api.ApiContext
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.IBridge
import com.syvonix.lib.applet.model.Event
import com.syvonix.lib.applet.modules.ext.orZero
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView

internal class FinHTMLWebLayout constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IBridge, FinUIWebView.SwipeListener {

    companion object {
        const val TAG = "FinHTMLWebLayout"
        /**
         * The callback id and result are inserted unquoted; for example, callbackId 3 and result
         * {"a":1} give FinChatJSBridge.webInvokeCallbackHandler(3,{"a":1}).
         */
        const val WEBINVOKE_CALLBACK = "javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)"
    }

    /**
     * Resolved on first use, which is when initView builds the chrome client; the cast throws
     * ClassCastException if the context is not a FinAppHomeActivity.
     */
    private val activity by lazy(ActivityProvider(context))

    interface HtmlWebViewListener {

        fun onReceivedTitle(title: String)

        fun onHistoryChanged()

        fun currentWebView(): FinPageWebView?

    }

    lateinit var webView: FinHTMLWebView
    private lateinit var progressBar: ProgressBar
    private var chromeClient: FinWebChromeClient? = null

    /**
     * One-shot flag: the next visited-history update clears the WebView history and then resets it
     * to false.
     */
    var needClearWebViewHistory = false
    private lateinit var webApisManager: ApiContext
    private lateinit var appConfig: AppConfig
    private lateinit var callback: HtmlWebViewListener

    /**
     * The fields must be assigned before initView, because initView hands appConfig to the page
     * client and its listeners later read callback and webApisManager.
     */
    constructor(
        context: Context,
        appConfig: AppConfig,
        webApisManager: ApiContext,
        callback: HtmlWebViewListener
    ) : this(context, null, 0) {
        this.webApisManager = webApisManager
        this.appConfig = appConfig
        this.callback = callback
        initView()
    }

    fun getUrl() = webView.url

    /**
     * Returns true only after calling goBack, and false when no back step is taken.
     */
    fun goBackIfPossible() =
        if (canGoBackInHistory()) {
            webView.goBack()
            true
        } else false

    // 判断 WebView 是否可以返回，使用 WebView.copyBackForwardList() 查询历史记录
    fun canGoBackInHistory(): Boolean {
        val history = webView.copyBackForwardList()
        val currentIndex = history.currentIndex
        // An index of 0 or -1 means there is no entry behind the current one.
        if (currentIndex < 1) {
            return false
        }
        for (index in currentIndex downTo 0) {
            val item = history.getItemAtIndex(index)
            if (item != null && URLUtil.isNetworkUrl(item.url)) {
                if (webView.canGoBack()) {
                    return true
                }
            }
        }
        return false
    }

    private fun loadJavaScript(script: String) {
        webView.loadJavaScript(script)
    }

    private fun initView() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fin_applet_html_web_layout, this)
        // The !! throws if the inflated layout lacks this id.
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!
        webView = view.findViewById<FinHTMLWebView>(R.id.webView)!!
        webView.setOnLongClickListener(LongClickBlocker)
        val listener = object : PageWebViewClient.PageListener {

            // Remembers the last failed main-frame network URL, so that its later onPageFinished
            // is not also reported as a successful load.
            var errorNetworkUrl: String? = null

            override fun onPageStarted(view: WebView, url: String) {
                if (URLUtil.isNetworkUrl(url)) {
                    // A new network load forgets the earlier failure.
                    errorNetworkUrl = null
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                FinAppTrace.d("Page", "WebViewClient onPageFinished url : $url & errorNetworkUrl : $errorNetworkUrl")

                if (URLUtil.isNetworkUrl(url)) {//如果是http://或者https://
                    if (TextUtils.equals(url, errorNetworkUrl)) {
                        return
                    }
                    activity.notifyServiceSubscribeHandler(
                        "onWebviewLoad",
                        "{}",
                        getCurrentPageWebViewId()
                    )
                }

            }

            override fun onVisitedHistoryUpdated(view: WebView, url: String, isReload: Boolean) {
                callback.onHistoryChanged()
                // Clearing runs after the listener has been told the history changed.
                if (needClearWebViewHistory) {
                    view.clearHistory()
                    needClearWebViewHistory = false
                }
                FinAppTrace.d("Page", "doUpdateVisitedHistory url : $url")
            }

            override fun onReceivedError(webView: WebView, url: String, isForMainFrame: Boolean) {
                FinAppTrace.d(TAG, "WebViewClient onReceivedError url : $url & isForMainFrame : $isForMainFrame")

                if (URLUtil.isNetworkUrl(url) && isForMainFrame) {
                    errorNetworkUrl = url
                    activity.notifyServiceSubscribeHandler(
                        "onWebviewError",
                        "{}",
                        getCurrentPageWebViewId()
                    )
                }
            }
        }
        webView.webViewClient = PageWebViewClient(appConfig, listener)
        chromeClient = FinWebChromeClient(activity, object : FinWebChromeClient.PageEventCallback {
            override fun onPageProgress(webView: WebView?, progress: Int) {
                if (webView == null) {
                    return
                }
                val url = webView.url
                FinAppTrace.d(TAG, "onProgressChanged webView url : $url")
                // Progress for non-network URLs leaves the bar untouched.
                if (!URLUtil.isNetworkUrl(url)) {
                    return
                }
                progressBar.progress = progress
                // The bar shows only while loading is under way; for example, 45 shows it, while 0
                // and 100 hide it.
                progressBar.isVisible = progress in 1..99
            }

            override fun onPageTitle(view: WebView?, title: String?) {
                FinAppTrace.d(TAG, "onReceivedTitle title : $title")
                // Titles that look like URLs are dropped, so the listener gets only readable
                // titles; a null title is passed on as an empty string.
                if (URLUtil.isValidUrl(title) || URLUtil.isAboutUrl(title) || URLUtil.isDataUrl(title) || URLUtil.isNetworkUrl(
                        title
                    )
                ) {
                    // do nothing
                } else {
                    callback.onReceivedTitle(title ?: "")
                }
            }
        })
        webView.setWebChromeClient(chromeClient)
        // Page script calls now reach this object's IBridge methods, such as webInvoke.
        webView.setJsHandler(this)
        webView.setSwipeListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing if initView has not created the chrome client.
        chromeClient?.handleActivityResult(requestCode, resultCode, data)
    }

    fun loadUrl(url: String?) {
        // Makes the layout visible before each load.
        visibility = View.VISIBLE
        webView.loadWithDebounce(url)
    }

    fun evaluateJs(jsCode: String?, valueCallback: ValueCallback<String>?) {
        webView.evaluateJavascript(jsCode, valueCallback)
    }

    override fun callback(callbackId: String?, result: String?) {}

    fun getCurrentPageWebViewId(): Int {
        // currentWebView is asked on every call, so the id follows whichever page is current; a
        // missing page goes through orZero before the Int conversion.
        return callback.currentWebView()?.viewId.orZero().toInt()
    }

    override fun invoke(eventName: String?, params: String?, callbackId: String?) {}

    override fun publish(eventName: String?, params: String?, viewIds: String?) {}

    override fun webCallback(callbackId: String?, result: String?) {
        FinAppTrace.d(TAG, String.format("webCallback, callbackId=%s, result=%s", callbackId, result))
        val script = String.format(WEBINVOKE_CALLBACK, callbackId, result)
        loadJavaScript(script)
    }

    override fun webInvoke(eventName: String?, params: String?, callbackId: String?) {
        FinAppTrace.d(
            TAG,
            String.format("web api invoke, event=%s, params=%s, callbackId=%s", eventName, params, callbackId)
        )
        if ("initPage" == eventName) {
            // "initPage" is answered here with the current page webview id, without going through
            // webApisManager; for example, callback 7 and id 2 give webInvokeCallbackHandler(7,2).
            val script = String.format(WEBINVOKE_CALLBACK, callbackId, getCurrentPageWebViewId())
            loadJavaScript(script)
        } else {
            FinAppTrace.d(
                "Page",
                String.format("web api invoke, event=%s, params=%s, callbackId=%s", eventName, params, callbackId)
            )
            val event = Event(eventName, params, callbackId)
            // This layout is passed as the bridge that the API context can use for its reply.
            webApisManager.invoke(event, this)
        }
    }

    override fun webPublish(eventName: String?, params: String?, viewIds: String?) {
        // Publishing from the web page is only logged here.
        FinAppTrace.d(TAG, String.format("webPublish, event=%s, params=%s, viewIds=%s", eventName, params, viewIds))
    }

}
