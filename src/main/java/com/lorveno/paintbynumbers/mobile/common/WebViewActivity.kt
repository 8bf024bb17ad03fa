/*
 * Shows one web page in a WebView under a toolbar whose up arrow closes the screen; the address
 * comes from the intent extra keyed by EXTRA_URL.
 */
package com.lorveno.paintbynumbers.mobile.common

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import com.lorveno.kidscoloring.R

class WebViewActivity : AppCompatActivity() {

    /**
     * Looked up with findViewById on every read, so it is only usable after setContentView.
     */
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)

    private val webView: WebView get() = findViewById(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no URL extra, nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { url ->
            webView.loadUrl(url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
    }
}
