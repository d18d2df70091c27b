package webview

import analytics.AnalyticsHolder
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.eventlog.EventLogRepositoryImpl
import fr.calrevio.player.R
import org.json.JSONObject
import app.web.UrlChecks

class OtherWebViewFragment : Fragment() {

  lateinit var webView: WebView
  private lateinit var loading: View
  /**
   * True between onPageStarted and onPageFinished; shouldHandleUri reads it to leave navigations
   * during a load to the WebView.
   */
  private var pageLoading: Boolean = false

  private var listener: Listener? = null

  interface Listener {
    fun shouldHandleUri(uri:Uri): Boolean
    fun onLoadError()
    fun onCloseRequested()
    fun onReconnectRequested(url: String)
  }

  /**
   * The host must implement Listener; if neither the parent fragment nor the activity does, the
   * cast throws ClassCastException.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // delegate to parent fragment if present, otherwise to the activity
    listener = parentFragment as? Listener ?: activity as Listener
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.webview_fragment, container, false)
  }

  override fun onDetach() {
    listener = null
    super.onDetach()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    webView.saveState(outState)
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    webView = view.findViewById(R.id.webview)
    loading = view.findViewById(R.id.webview_loading)

    with(webView.settings) {
      javaScriptEnabled = true
      setSupportZoom(true)
      builtInZoomControls = true
      displayZoomControls = false
      cacheMode = WebSettings.LOAD_NO_CACHE
    }
    // webViewClient is declared below but is initialized during construction, so it is ready here.
    webView.webViewClient = webViewClient
    webView.requestFocus()
    webView.webChromeClient = object : WebChromeClient() {
      override fun onCloseWindow(window: WebView) {
        (listener)?.onCloseRequested()
      }
      override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // A script's window.close on a window it did not open is refused with this console
        // message, so that message is also treated as a close request.
        if(consoleMessage.message() == "Scripts may close only the windows that were opened by them." || consoleMessage.message() == "Scripts may close only the windows that were opened by it.") {
          (listener)?.onCloseRequested()
        }
        return super.onConsoleMessage(consoleMessage)
      }
    }
    if (savedInstanceState == null) {
      // A fresh fragment requires a url argument; without one the !! throws.
      val url = arguments!!.getString("url")!!
      webView.loadUrl(url)
    } else {
      webView.restoreState(savedInstanceState)
    }
  }

  private val webViewClient = object : WebViewClient() {

    private fun Uri.shouldHandleUri(): Boolean {
      if(this.scheme == "source") {
        val jsonRes = this.toString()
        val value = Uri.decode(jsonRes.replace("source://", ""))
        val json = JSONObject(value)

        if(json.optString("id") == "needsToReconnect") {
          listener?.onReconnectRequested(webView.url!!)
        }
        return true
      }
      // While a page is loading, navigations such as server redirects are left to the WebView,
      // without asking the listener.
      if (pageLoading) return false
      // With no listener attached, the WebView loads the URI itself.
      return listener?.shouldHandleUri(this@shouldHandleUri) ?: false
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
      // On API 23 and later the request-based overload below reports errors, so this one does
      // nothing there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        return
      // Connection errors on URLs outside the game host are not reported; every other error is.
      if(errorCode == ERROR_CONNECT) {
        if(!(failingUrl != null && UrlChecks.isExternalUrl(failingUrl))){
          listener?.onLoadError()
        }
      } else {
        listener?.onLoadError()
      }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      return Uri.parse(url).shouldHandleUri()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
      return request.url.shouldHandleUri()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
      // error.description exists only from API 23, hence the version check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onReceivedError : " + error.description?.toString())
      } else {
        EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onReceivedError : " + error)
      }

      // This overload also fires for failed subresources, so those errors reach onLoadError under
      // the same host rule.
      if(error.errorCode == ERROR_CONNECT) {
        if(!UrlChecks.isExternalUri(request.url)){
          listener?.onLoadError()
        }
      } else {
        listener?.onLoadError()
      }
    }

    override fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?) {
      EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onPageStarted : " + url)
      super.onPageStarted(view, url, bitmap)
      // The page stays hidden behind the loading view until onPageFinished.
      view.visibility = View.INVISIBLE
      loading.visibility = View.VISIBLE
      pageLoading = true
    }

    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)
      pageLoading = false

      EventLogRepositoryImpl.INSTANCE.log(view.context, "WebViewFragment - onPageFinished : " + url)
      loading.visibility = View.GONE
      // On this page the script widens the first two tables and adds a viewport meta tag. It
      // assumes that both tables and a head element exist.
      if(url.startsWith("https://nord-vs-sud.com/jeu/message_lire.php")) {
        view.loadUrl("""javascript: {
   var tables = document.getElementsByTagName('table');
   tables[0].width = "100%";
   tables[1].width = "100%";
   
   var node = document.createElement("META");
   node.setAttribute("name", "viewport");
   node.setAttribute("content", "width=device-width, initial-scale=1");
   document.getElementsByTagName("head")[0].appendChild(node);
}""")
      } else if(url.startsWith("https://nord-vs-sud.com/inscription.php")) {
        // Hides some elements with the page's $ function, then records a screen view and an event
        // when an activity and analytics are available.
        view.loadUrl("""javascript: {
   ${'$'}('center>font').hide();
   ${'$'}('br').first().hide()
}""")
        activity?.let { currentActivity ->
          AnalyticsHolder.wrapper?.let {
            it.analytics.setCurrentScreen(currentActivity, "registering", null)
            it.analytics.logEvent("registering_display", null)
          }
        }
      }
      // Show the page again, then check whether the session needs to reconnect
      view.post {
        view.visibility = View.VISIBLE
      }
      view.loadUrl("""javascript: {
    var fonts = document.getElementsByTagName('font');
    if (fonts.length == 1) {
        var text =  document.getElementsByTagName('font')[0].innerText;
        if (text == 'Vous ne pouvez pas accéder à cette page, veuillez vous loguer.') {
            var data = {};
            data.id = "needsToReconnect";
            
            window.location.href="source://"+encodeURI(JSON.stringify(data));
        }
    }
}""")
    }
  }
}
