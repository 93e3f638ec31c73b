/*
 * Shows the page named by the URI extra, titled by the TITLE extra, in a WebView with JavaScript
 * on that keeps following links itself. The menu steps back or forward in its history, or hands
 * the address it is showing now to another app through ACTION_VIEW.
 */
package at.gv.parlament.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.gv.parlament.R;

/**
 * In-app browser for pages off the whitelist: back, forward and open in the device's browser.
 */
public class InternalWebActivity extends BaseActivity
{
	/**
	 * Extra keys that callers put on the launching Intent.
	 */
	public static String URI = "URI";
	public static String TITLE = "TITLE";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internal_web);
		setTitle(getIntent().getCharSequenceExtra(TITLE));

		webView = (WebView) findViewById(R.id.webviewInternal);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(URI));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.web_internal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// At either end of the history back and forward do nothing, but the item is still
		// consumed.
		if (id == R.id.action_back) {
			if (webView.canGoBack())
				webView.goBack();
		} else if (id == R.id.action_forward) {
			if (webView.canGoForward())
				webView.goForward();
		} else if (id == R.id.action_openBrowser) {
			// Uses the WebView's current address, so after browsing it opens the page shown now
			// rather than the one it started with.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
