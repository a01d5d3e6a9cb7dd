/*
 * Sets up a toolbar with a back button and an empty title, then shows the page at the "url" intent
 * extra in a WebView with JavaScript, plugins and zoom enabled. A progress dialog opens before
 * loading and closes in the page-finished callback, but only once a finished page reports an
 * original URL.
 */
package nl.ralrono.core.controller

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import nl.ralrono.R
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper

/**
 * Een webview voor het bekijken van een pdf in een browser
 */
class PdfWebview:ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdf_webview)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()
        setTitle("")
        setupPdfWebView()
    }


    private fun setupPdfWebView(){
        DialogHelper.showProgressDialog()
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled=true
        findViewById<WebView>(R.id.webview).settings.pluginState= WebSettings.PluginState.ON
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled
        findViewById<WebView>(R.id.webview).settings.builtInZoomControls=true
        findViewById<WebView>(R.id.webview).settings.setSupportZoom(true)

        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // If the finished page has no original URL, the same extra URL is loaded again and
                // the dialog stays open until a later page reports one.
                if (view?.originalUrl == null) {
                    findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("url")!!)
                } else {
                    DialogHelper.hideProgressDialog()

                }
            }
        }
        // The "url" extra must be set; the non-null assertion throws if it is missing.
        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("url")!!)
    }
}
