/*
 * Shows a web page named by an intent extra in a WebView, keeping it hidden behind a progress bar
 * until a page finishes loading. The WebViewClient loads each link inside the same view, except
 * sms: links. Those are handed to the messaging app with the recipient and body taken from the
 * URL, and the activity then finishes. When an optional "done" URL starts loading, back is
 * triggered. The overridden back either opens the login screen as a new task or closes normally,
 * depending on another extra.
 */
package com.syvavia.eko.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syvavia.Login.RegisterLoginActivity;
import com.syvavia.eko.R;

public class WebViewActivity extends Activity
{
@SuppressWarnings("unused")
    private static final String TAG = "WEB_VIEW_FRAGMENT";

    /**
     * Required page to load; without it nothing is loaded and the progress bar is never hidden.
     */
    public static final String INTENT_EXTRA_URL = "com.syvavia.eko.URL";
    public static final String INTENT_EXTRA_TITLE = "com.syvavia.eko.TITLE";
    /**
     * Optional URL that, once a page load for it starts, makes the activity act as if back was
     * pressed.
     */
    public static final String INTENT_EXTRA_DONE_URL = "com.syvavia.eko.DONE_URL";
    /**
     * When true, back opens RegisterLoginActivity in place of returning to the previous screen; it
     * defaults to false.
     */
    public static final String INTENT_EXTRA_SHOULD_ROUTE_TO_LOGIN = "com.syvavia.eko.shouldRouteToLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(INTENT_EXTRA_TITLE));

        setContentView(R.layout.activity_web_view);
        final WebView webView = (WebView)findViewById(R.id.webView);
        // The view stays GONE, with the progress bar showing, until onPageFinished makes it
        // visible.
        webView.setVisibility(View.GONE);

        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);

        String url = getIntent().getStringExtra(INTENT_EXTRA_URL);
        if ( url != null )
        {
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Example: "sms:5551234?body=Hi" gives address "5551234" and body "Hi".
                    // Everything after "body=" becomes the body, so "sms:555?body=Hi&x=1" gives
                    // the body "Hi&x=1".
                    if ( url.startsWith("sms:") )
                    {
                        int idx = url.indexOf("body=");
                        // no body parameter means an empty message body
                        String body = "";
                        if ( idx >= 0 )
                        {
                            idx = idx + ("body=").length();
                            body = url.substring(idx);
                        }

                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("sms_body", body);
                        // The recipient is what comes between "sms:" and any "?".
                        int end = url.indexOf('?');
                        smsIntent.putExtra("address", url.substring("sms:".length(), end >= 0 ? end : url.length()));
                        startActivity(smsIntent);

                        // The activity closes once the message intent has been started.
                        finish();
                    }
                    else
                    {
                        view.loadUrl(url);
                    }
                // Returning true stops the WebView from handling the URL itself, which is why the
                // else branch loads it explicitly.
                return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    // The match is an exact string comparison, so a URL that differs from the done
                    // URL only by a trailing slash or query does not count.
                    String endUrl = getIntent().getStringExtra(INTENT_EXTRA_DONE_URL);
                    if ( endUrl != null )
                    {
                        // This calls the override below, so reaching the done URL can route to
                        // login.
                        if ( url.equals(endUrl) )
                        {
                            //here we've hit the end point
                            onBackPressed();
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    // Page loading finished
                    progressBar.setVisibility(View.GONE);
                    // Runs after every finished page, not only the first, and simply keeps the
                    // page visible.
                    webView.setVisibility(View.VISIBLE);
                }
            });
            // JavaScript is enabled only in this branch, when a URL was supplied.
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        boolean shouldLogin = getIntent().getBooleanExtra(INTENT_EXTRA_SHOULD_ROUTE_TO_LOGIN, false);
        if ( shouldLogin )
        {
            // NEW_TASK with CLEAR_TASK removes the current task, this activity included, and makes
            // login the root. NO_HISTORY keeps login off the back stack once the user leaves it.
            startActivity(new Intent(this, RegisterLoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        }
        else
        {
            super.onBackPressed();
        }
    }
}
