/*
 * Shows in a WebView the URL passed in the "url" extra, with JavaScript and zoom controls on. Page
 * progress goes to the window's progress bar, and load errors show a toast.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.baseframe.util.MToast;

public class WebActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.web_activity);

        // UserFragment's OpenWebShellEvent handler sets this extra, including any share id and
        // credentials.
        String url = getIntent().getStringExtra("url");

        WebView webView = (WebView) findViewById(R.id.wv_web_main);
        webView.getSettings().setJavaScriptEnabled(true);//支持javascript
        webView.getSettings().setBuiltInZoomControls(true);//支持缩放
        final Activity self = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                self.setProgress(1000 * progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // Only a toast is shown, and whatever the WebView displays for the failed load
                // stays on screen.
                MToast.show(WebActivity.this, "加载失败");
            }
        });

        webView.loadUrl(url);

    }
}
