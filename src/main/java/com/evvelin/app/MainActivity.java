/*
 * Shows a splash screen, asks a remote JSON endpoint which domain to open, then loads that domain
 * over HTTPS in a full-screen WebView. onCreate sets up push messaging and the views, then
 * initClientApi sends a Volley GET. A true "success" flag schedules initWebView after 1.5 seconds,
 * while a false flag, an exception or a network error raises ErrorMessage, whose buttons restart
 * or close the activity. The chrome client hides the splash views once loading reaches 100 and
 * hosts a pop-up window in the single childView field, which onBackPressed checks before the main
 * page history.
 */
package com.evvelin.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * the delayed runnable in initClientApi runs initWebView where WebView calls belong.
     */
    Handler handler = new Handler();
    ImageView splash_logo;
    WebView childView, webView;
    TextView copyright;
    String URL = "https://service-host.example/admin/api.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The first level sets logcat output to verbose and the second turns off on-screen log
        // alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splash_logo = findViewById(R.id.splash_logo);
        copyright = findViewById(R.id.copyright);
        webView = findViewById(R.id.webView);
        initClientApi(URL);
    }

    public void initClientApi(String URL) {
        // A fresh queue is built on every call, and RestartActivity leads back here through
        // onCreate, so each retry sends a new request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // optBoolean yields false when "success" is missing or not a boolean, so such
                    // a response takes the error path rather than throwing.
                    boolean success = response.optBoolean("success");
                    if (success) {
                        // The 1500 ms delay keeps the splash views up at least that long, and
                        // "domain" is read inside the runnable just before the page load starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String domain = response.optString("domain");
                                initWebView(domain);
                            }
                        }, 1500);
                    } else {
                        ErrorMessage();
                    }
                } catch (Exception e) {
                    ErrorMessage();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                ErrorMessage();
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, URL, null, successListener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    public void RestartActivity() {
        // The launching intent is fetched before finish so the new instance starts with the same
        // extras and reruns onCreate and the fetch from scratch.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void ErrorMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Hata");
        alertDialog.setIcon(getResources().getDrawable(R.drawable.error));
        alertDialog.setMessage("Sunucu kaynaklı bir hata oluştu. Lütfen tekrar deneyiniz.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Tekrar Dene",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RestartActivity();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Çıkış",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.show();
    }

    public void initWebView(final String domain) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUser, Message message) {
                view.scrollTo(0, 0);
                if (childView != null) {
                    view.removeView(childView);
                    childView.destroy();
                }
                childView = new WebView(MainActivity.this);
                childView.setVisibility(WebView.VISIBLE);
                childView.getSettings().setJavaScriptEnabled(true);
                childView.getSettings().setDomStorageEnabled(true);
                childView.setWebViewClient(new WebViewClient());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                childView.setLayoutParams(layoutParams);
                view.addView(childView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(childView);
                message.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Runs on every progress report; only the 100 case swaps the splash views for the
                // page, and later 100 reports just set the same visibility again.
                if (newProgress == 100) {
                    splash_logo.setVisibility(View.GONE);
                    copyright.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Both window settings are needed for scripts that open windows to reach onCreateWindow
        // above.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("https://" + domain);
    }

    @Override
    public void onBackPressed() {
        // A shown pop-up gets the back press first: it steps through its own history, then is
        // hidden but kept in childView until onCreateWindow replaces it. After that the main page
        // history is used, and the default handling runs last.
        if (childView != null && childView.isShown()) {
            if (childView.canGoBack()) {
                childView.goBack();
            } else {
                childView.setVisibility(View.GONE);
            }
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
