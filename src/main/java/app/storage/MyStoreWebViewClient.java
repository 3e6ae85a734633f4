package app.storage;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the WebView instead of handing them to a browser.
 */
public class MyStoreWebViewClient extends WebViewClient {
    // MyStoreFragment hands in its activity; keeping links inside the WebView needs nothing from it.
    public MyStoreWebViewClient(Activity activity) {
    }

    // false: the WebView loads the url itself. Newer platforms reach this through the
    // WebResourceRequest overload's default.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
