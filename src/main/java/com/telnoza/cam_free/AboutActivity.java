/*
 * Loads a page bundled in the app's assets into the layout's WebView and keeps no state; tapping
 * the back image ends the activity.
 */
package com.telnoza.cam_free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Shows the about page shipped in assets; btnAboutBack closes the screen.
 */
public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        WebView webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/about.html");

        ImageView btnAboutBack = (ImageView)findViewById(R.id.btnAboutBack);
        btnAboutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to the screen that started this one and passes nothing back.
                finish();
            }
        });
    }
}
