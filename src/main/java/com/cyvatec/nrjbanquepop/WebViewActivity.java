package com.cyvatec.nrjbanquepop;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixsafen.EtceteraAudioInterface;

/**
 * The app's start: shows the page given as the Intent's data in a WebView whose script can reach
 * the sound bridge as {@code EtceteraAudioInterface}.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // Page script must run, or it can never call the bridge.
        settings.setJavaScriptEnabled(true);
        // The bridge resolves sounds from the page's file: URL.
        settings.setAllowFileAccess(true);
        // Added before loadUrl so the first page load already sees it; tests look it up by this
        // name.
        webView.addJavascriptInterface(new EtceteraAudioInterface(webView), "EtceteraAudioInterface");
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }
}
