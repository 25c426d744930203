/*
 * Full-screen activity that shows the page named by the "url" extra of its starting intent in a
 * WebView with JavaScript on, with a close button over it in the top-right corner. When the extra
 * is missing, onCreate finishes at once. Otherwise it builds the web view and its two clients,
 * then the close image, puts both in one RelativeLayout and adds that layout as content. Links
 * followed in the page load in the same view, and the close button finishes the activity.
 */
package com.sysafen.enhance.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysafen.enhance.Log;

public class WebViewActivity extends Activity
{
    private static final String TAG = "enhance.sdk.webview.WebViewActivity";

    private WebView m_webView;
    private ImageView m_closeButtonView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        String url = null;
        // Any throw here, including from a missing extras bundle, is swallowed and leaves url
        // null, which sends control to the finish branch below.
        try
        {
            url = getIntent().getExtras().getString("url");
        }
        catch (Throwable t)
        {
            // do nothing
        }

        if (url == null)
        {
            Log.e(TAG, "url not provided in bundle");

            // The activity ends without any content view; the rest of onCreate is only in the else
            // branch, so nothing more runs.
            finish();
        }
        else
        {
            // make the activity "no title", so it will take the full screen
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // create a new web view
            m_webView = new WebView(this);

            // let the web view execute javascript in the page
            m_webView.getSettings().setJavaScriptEnabled(true);

            // this will let javascript's console.log() go into android's log
            m_webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d(TAG, "javascript: " + consoleMessage.message());
                    // Returning false leaves the message to the default handling as well as this
                    // log line.
                    return false;
                }
            });

            // this will allow us to override the url loading behavior of this web view
            m_webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this same view and returning true keeps navigation
                    // inside the activity instead of handing the link to another app.
                    view.loadUrl(url);
                    return true;
                }
            });

            m_webView.loadUrl(url);

            m_closeButtonView = new ImageView(this);

            // The close image is found by name at runtime; getIdentifier returns 0 when no
            // drawable of that name exists.
            int drawableResourceId = this.getResources().getIdentifier("fgl_webview_close", "drawable", this.getPackageName());
            m_closeButtonView.setImageResource(drawableResourceId);
            m_closeButtonView.setScaleType(ImageView.ScaleType.FIT_XY);
            m_closeButtonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "close button tapped");
                    finish();
                }
            });

            RelativeLayout outerLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams outerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            outerLayout.setLayoutParams(outerLayoutParams);

            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The web view is added before the close button, so the button is drawn on top of the
            // page.
            outerLayout.addView(m_webView, webViewLayoutParams);

            // A fixed 100 by 100 pixel box pinned to the top and right edges of the outer layout.
            RelativeLayout.LayoutParams closeButtonViewLayoutParams = new RelativeLayout.LayoutParams(100, 100);
            closeButtonViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outerLayout.addView(m_closeButtonView, closeButtonViewLayoutParams);

            addContentView(outerLayout, outerLayoutParams);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // Clears the field so the activity keeps no reference to the web view after destruction.
        m_webView = null;
    }
}
