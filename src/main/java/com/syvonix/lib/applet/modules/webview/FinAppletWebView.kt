/*
 * Hosts a Tencent X5 web view with a progress bar in a FrameLayout. It connects the page's
 * JavaScript bridge: an "initPage" call is answered with this view's id, and any other webInvoke
 * is handed to ApiContext. Each page start injects an environment script. Links using the router
 * scheme are opened as activities instead of being loaded. Progress, titles, scrolling, file
 * choosing, activity results and back navigation are passed between the host and the web view. The
 * context must be an Activity, and file choosing only works after initFilePicker has been called.
 */
package com.syvonix.lib.applet.modules.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.Keep

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApiContext
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.IBridge
import com.syvonix.lib.applet.model.Event
import com.syvonix.lib.applet.page.view.webview.FinWebView
import com.syvonix.lib.applet.page.view.webview.FinWebViewFilePicker

import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebBackForwardList
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class FinAppletWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "FinAppletWebView"
    }

    private lateinit var apisManager: ApiContext
    private lateinit var webViewClient: AppletWebViewClient
    private lateinit var webChromeClient: AppletChromeClient
    /**
     * Stays null until initFilePicker runs; until then the chooser callbacks do nothing and
     * onShowFileChooser returns false.
     */
    private var filePicker: FinWebViewFilePicker? = null

    private val progressBar: ProgressBar
    private val webView: FinWebView


    private var webChromeClientCallback: WebChromeClientCallback? = null

    private var scrollListener: OnWebViewScrollListener? = null

    /**
     * Inflation must come before the lookups, and the clients are attached only after webView is
     * assigned; the !! makes construction fail if the layout lacks either id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fin_applet_web_view, this)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        webView = findViewById<FinWebView>(R.id.finWebView)!!
        initApisManager()
        initClients()
    }

    /**
     * Checks the history index: at 0 there is nowhere to go back to. At 1, the single earlier
     * entry counts only if it is a network URL, so a first entry such as about:blank gives false
     * and the host handles the back press. From 2 upward it defers to webView.canGoBack().
     */
    private fun canGoBackInPage(): Boolean {
        val mWebBackForwardList: WebBackForwardList = this.webView.copyBackForwardList()

        val currentIndex = mWebBackForwardList.currentIndex
        return if (currentIndex == 0) {
            false
        } else if (currentIndex == 1) {
            // With only one earlier entry, go back only if that entry is a network page
            val historyItem = mWebBackForwardList.getItemAtIndex(currentIndex - 1)
            historyItem != null && this.webView.canGoBack() && URLUtil.isNetworkUrl(historyItem.url)
        } else {
            this.webView.canGoBack()
        }
    }

    fun initFilePicker(activity: Activity) {
        filePicker = FinWebViewFilePicker(activity)
    }

    fun setOnWebViewScrollListener(listener: OnWebViewScrollListener) {
        scrollListener = listener
    }


    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    private fun loadJavaScript(javaScript: String) {
        webView.loadJavaScript(javaScript)
    }

    private fun initApisManager() {
        // Casts the view's context, so a non-Activity context throws ClassCastException while the
        // view is being constructed.
        apisManager = ApiContext(context as Activity)
    }

    private fun initClients() {
        webViewClient = AppletWebViewClient()
        webChromeClient = AppletChromeClient()
        webView.setWebViewClient(webViewClient)
        webView.setWebChromeClient(webChromeClient)
        // Of the bridge methods, only webInvoke and webCallback act; invoke, webPublish, callback
        // and publish only write a trace line.
        webView.setJsHandler(object : IBridge {
            override fun invoke(event: String?, params: String?, callbackId: String?) {
                FinAppTrace.d(
                    TAG,
                    "invoke, event=%s, params=%s, callbackId=%s".format(event, params, callbackId)
                )
            }

            override fun webPublish(event: String?, params: String?, viewIds: String?) {
                FinAppTrace.d(
                    TAG,
                    "webPublish, event=%s, params=%s, viewIds=%s".format(event, params, viewIds)
                )
            }

            override fun callback(callbackId: String?, result: String?) {
                FinAppTrace.d(TAG, "callback, callbackId=%s, result=%s".format(callbackId, result))
            }

            override fun publish(event: String?, params: String?, viewIds: String?) {
                FinAppTrace.d(
                    TAG,
                    "publish, event=%s, params=%s, viewIds=%s".format(event, params, viewIds)
                )
            }

            override fun webInvoke(event: String?, params: String?, callbackId: String?) {
                FinAppTrace.d(
                    TAG,
                    "webInvoke, event=%s, params=%s, callbackId=%s".format(event, params, callbackId)
                )
                // For example, callbackId "7" and a web view hash of 12345 produce
                // "javascript:FinChatJSBridge.webInvokeCallbackHandler(7,12345)". The values are
                // inserted without quotes, so they must already be valid JavaScript text.
                if ("initPage" == event) {
                    loadJavaScript(
                        String.format(
                            "javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)",
                            callbackId,
                            getWebViewId()
                        )
                    )
                } else {
                    // Every event except initPage goes to ApiContext, and this bridge object is
                    // passed along with it.
                    val eventModel = Event(event, params, callbackId)
                    apisManager.invoke(eventModel, this)
                }
            }

            override fun webCallback(callbackId: String?, result: String?) {
                // The result is placed unquoted as the second argument of the same handler used
                // for initPage, so it must already be a JavaScript expression, such as a JSON
                // string.
                loadJavaScript(
                    String.format(
                        "javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)",
                        callbackId,
                        result
                    )
                )
            }
        })

        // Scroll offsets are forwarded only when a listener has been set; otherwise they are
        // dropped.
        webView.setOnScrollListener(object : FinWebView.OnScrollListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                scrollListener?.onScrollChanged(l, t, oldl, oldt)
            }
        })
    }

    /**
     * Sets the environment flag and, if the page has no FinchatJSBridge yet, installs a stub with
     * an empty subscribeHandle. The evaluation result is only logged through EnvCallback.
     */
    private fun injectEnvScript() {
        val evn =
            """window.__fcjs_environment='miniprogram'; if(!window.FinchatJSBridge) { window.FinchatJSBridge = {subscribeHandle: function() {}}}"""
        webView.evaluateJavascript(evn, EnvCallback)
    }

    internal object EnvCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            Log.d(TAG, "setEnv : $value")
        }
    }

    inner class AppletWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Runs before super on every page start, so each navigation gets the environment
            // script again.
            injectEnvScript()
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Both overloads go through handleSchemeUrl, and returning true stops the web view
            // from loading the URL itself.
            return if (handleSchemeUrl(request?.url?.toString())) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (handleSchemeUrl(url)) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        private fun handleSchemeUrl(url: String?): Boolean {
            // The prefix match is case-sensitive, and the scheme is read from resources on each
            // call through routerUrlScheme.
            return if (url != null && url.startsWith(routerUrlScheme, false)) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            } else {
                false
            }
        }
    }

    inner class AppletChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            val url = view.url
            Log.d(TAG, "onProgressChanged webView url : $url")
            // Pages that are not network URLs, such as file or about pages, leave the progress bar
            // as it is.
            if (!URLUtil.isNetworkUrl(url)) {
                return
            }

            progressBar.progress = newProgress
            // The bar shows only while loading is in progress: 45 shows it, while 0 or 100 hides
            // it.
            if (newProgress in 1..99) {
                progressBar.visibility = VISIBLE
            } else {
                progressBar.visibility = GONE
            }
        }

        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>?>?, fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // When no picker exists, the chooser is reported as not handled.
            return filePicker?.onShowFileChooser(filePathCallback, fileChooserParams) == true
        }


        override fun openFileChooser(valueCallback: ValueCallback<Uri?>, acceptType: String, capture: String) {
            filePicker?.openFileChooser(valueCallback, acceptType, capture)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Log.d(TAG, "onReceivedTitle title : $title")
            // Titles that are valid URLs or about: URLs, such as "about:blank", are not passed to
            // the callback.
            if (!URLUtil.isValidUrl(title) && !URLUtil.isAboutUrl(title)) {
                webChromeClientCallback?.onReceivedTitle(title)
            }
        }
    }

    @Keep
    interface WebChromeClientCallback {
        fun onReceivedTitle(title: String?)
    }

    @Keep
    interface OnWebViewScrollListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    /**
     * A computed property, so the resource string is looked up on every access.
     */
    private val routerUrlScheme: String
        get() = context.getString(R.string.fin_applet_router_url_scheme)

    /**
     * Both ApiContext and the file picker receive every result; the host should call this from its
     * own onActivityResult.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        apisManager.onActivityResult(requestCode, resultCode, data)
        filePicker?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns true when a back step was taken, so the caller can consume the back press; otherwise
     * the caller handles it.
     */
    fun goBackIfPossible(): Boolean {
        if (canGoBackInPage()) {
            webView.goBack()

            return true
        }

        return false
    }

    /**
     * The web view's hashCode serves as the id sent to the page in the initPage reply.
     */
    fun getWebViewId() = webView.hashCode()

    fun setWebChromeClientCallback(webChromeClientCallback: WebChromeClientCallback?) {
        this.webChromeClientCallback = webChromeClientCallback
    }
}
