package photovideo.mixer.photovideomakerwithmusic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

/**
 * Shows the privacy policy page: the link the promo server's splash response gave, which
 * SplashActivity checks before starting this screen.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Links inside the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loads whatever privacyLink holds when the screen is created.
        webView.loadUrl(AppConstants.privacyLink);
    }
}
