/*
 * Shows one page of the site in a WebView, in one of two ways. Most pages are downloaded in the
 * background, with </head> replaced by a stylesheet, script and viewport tag, and the result is
 * loaded with a chosen base address. Excluded pages are loaded directly. The WebViewClient
 * intercepts each link: special schemes and file types go to system or Toolkit handlers, and a few
 * addresses load in place. Non-whitelisted addresses open InternalWebActivity, search-like ones
 * are downloaded into this view, and the rest open a new WebActivity. Page titles and console
 * messages decide whether a share item shows and what it sends.
 */
package at.gv.parlament.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.gv.parlament.R;
import at.gv.parlament.utils.Toolkit;

import java.net.URL;
import java.util.Date;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

	public static String URI = "URI";
	public static String TITLE = "TITLE";
	/**
	 * Static, so every WebActivity instance shares it; onPageFinished uses it to reload an address
	 * with a fragment once.
	 */
	public static boolean flag = false;

	private String page;
	private WebView webView;
	/**
	 * Kept so the call can still start after the permission dialog returns in
	 * onRequestPermissionsResult.
	 */
	private Intent mCallIntent;
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	/**
	 * Set in onReceivedTitle and read by onPrepareOptionsMenu to show or hide the share item.
	 */
	private boolean isShareReady = false;
	/**
	 * Whichever of the title handler and the console handler ran last decides the value; sharePage
	 * sends it as plain text.
	 */
	private String shareText;

	private String cssInjection;
	private String jsInjection;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.web_activity);
		// Hidden again in onPageFinished.
		setProgressBarIndeterminateVisibility(true);

		page = null;
		String title = null;

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// page is the address this screen shows and the reference for choosing the base
			// address of downloads started from it.
			page = bundle.getString(URI);
			title = bundle.getString(TITLE);
		}

		setTitle(title);
		webView = (WebView) findViewById(R.id.webview);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setNeedInitialFocus(false);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);

				// A console message containing a gallery path is taken as a site-relative address
				// and prefixed with the site root for sharing; the message "closed" restores the
				// page address.
				if (message.contains("/SERV/FOTO")) {
					shareText = "https://www.parlament.gv.at" + message;
				} else if (message.equals("closed")) {
					shareText = page;
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// Sharing is offered only for a non-empty title on a page matching
				// shouldBeAbleToShare; invalidateOptionsMenu then reruns onPrepareOptionsMenu so
				// the item appears or disappears.
				if (!"".equals(title) && shouldBeAbleToShare(page)) {
					isShareReady = true;
					shareText = title + "\n" + page;
				} else {

					isShareReady = false;
				}

				invalidateOptionsMenu();

				Log.e("TEST", "TITLEE: " + title);
			}
		});

		// LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

				Log.e("SHOULD", "" + urlStr);

				// true tells the WebView not to load the address itself; only the branches that
				// set false let it navigate in place.
				boolean result = true;
				// This custom-scheme link only shows app and OS versions in a dialog whose button
				// just closes it.
				if (urlStr.contains("advantage://app_info")) {
					new AlertDialog.Builder(WebActivity.this).setTitle("App Info").setMessage("App Version: " + Toolkit.getAppVersion(WebActivity.this) + "\nAndroid Version: " + Toolkit.getOsVersion())
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

				} else {
					URL url = null;
					try {
						// A string that is not a valid URL leaves url null, which rules out the
						// PDF and calendar branches but not the later string checks.
						url = new URL(urlStr);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (urlStr.startsWith("tel:")) {
						mCallIntent = new Intent(Intent.ACTION_CALL);
						mCallIntent.setData(Uri.parse(urlStr));

						// Without the permission, the request dialog is shown and the call waits
						// in mCallIntent.
						if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { android.Manifest.permission.CALL_PHONE }, MY_PERMISSIONS_REQUEST_CALL_PHONE);
						} else {
							startActivity(mCallIntent);
						}

					} else if (urlStr.startsWith("mailto:")) {
						// Strips the scheme and passes the rest as the single recipient.
						String address = urlStr.replaceFirst("mailto:", "").trim();
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain").putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
						startActivity(i);
					} else if (url != null && url.getFile().endsWith(".pdf")) {
						Toolkit.externalPDFHandling(urlStr, WebActivity.this);
					} else if ((url != null) && (urlStr.endsWith(".ics") || urlStr.endsWith(".vcs"))) {
						Toolkit.calenderEntryHandling(urlStr, WebActivity.this);
					} else if (urlStr.contains("InAppBrowser=true")) {
						final Intent intent = new Intent(getApplicationContext(), InternalWebActivity.class);
						intent.putExtra(InternalWebActivity.URI, urlStr);
						intent.putExtra(InternalWebActivity.TITLE, getTitle());
						WebActivity.this.startActivity(intent);
					} else if (urlStr.contains("quiz") || urlStr.contains("docs.google.com/gview?embedded=true&url") || urlStr.contains("/maps/") || urlStr.contains("maps.google")) {
						result = false;
					} else if (urlStr.contains("www.parlament.gv.at/ebiEntry.psp?xbackUrl=/SEC/Zustimmen.shtml")) {
						result = false;
					} else if (urlStr.contains("www.parlament.gv.at/SEC/Zustimmen.shtml")) {
						result = false;
					} else {
						try {
							// A JSONException from the whitelist check falls through to the
							// routing below, as if the address were whitelisted.
							if (!Toolkit.isUrlWhiteListed(urlStr, getApplicationContext())) {
								final Intent intent = new Intent(getApplicationContext(), InternalWebActivity.class);
								intent.putExtra(InternalWebActivity.URI, urlStr);
								intent.putExtra(InternalWebActivity.TITLE, getTitle());
								WebActivity.this.startActivity(intent);
								return result;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Suche
						if ((urlStr.contains("von") && urlStr.contains("bis")) || urlStr.contains("Button=Anzeigen") || urlStr.contains("LISTE=Anzeigen")) {
							// Addresses that look like search results, containing both "von" and
							// "bis" or an Anzeigen parameter, are downloaded with the same
							// injection into this view, with this screen's page deciding the base
							// address.
							new DownloadTask(urlStr, cssInjection + jsInjection, page).execute();
						}
						// default weg
						else {
							final Intent intent = new Intent(getApplicationContext(), WebActivity.class);
							intent.putExtra(WebActivity.URI, urlStr);
							intent.putExtra(WebActivity.TITLE, getTitle());
							WebActivity.this.startActivity(intent);
						}
					}
				}

				return result;
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);

				WebActivity.this.setProgressBarIndeterminateVisibility(false);

				// The first finish of an address with # reloads it and sets flag; the reload's
				// finish clears flag, so such an address loads twice and no more.
				if (url.contains("#") && (flag == false)) {
					webView.loadUrl(url);
					flag = true;
				} else {
					flag = false;
				}

				if (url.contains("/SERV/FOTO")) {
					// Calls a script function of the gallery page once it has loaded.
					webView.loadUrl("javascript:gallery_link()");
				}
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// Replaces the error page with an empty document.
				view.loadData("", "text/html", "UTF-8");
			}

		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setLogo(R.drawable.logo_navbar_sub_act);

		// Seating plan pages keep zoom controls and a scalable viewport; all others fix the scale
		// at 1 and disable user scaling.
		if (page.contains("SITZPLAN")) {
			webView.getSettings().setBuiltInZoomControls(true);
			// The timestamp makes each script address unique, so no cached copy is reused; the
			// string ends with </head> because it replaces that tag in the downloaded HTML.
			jsInjection = "<script type=\"text/javascript\" src=\"https://www.parlament.gv.at/m/responsive.js?timestamp=" + new Date().getTime() + "\"></script>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>";
		} else {
			jsInjection = "<script type=\"text/javascript\" src=\"https://www.parlament.gv.at/m/responsive.js?timestamp=" + new Date().getTime() + "\"></script>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"></head>";
		}

		cssInjection = "<link type=\"text/css\" rel=\"stylesheet\" href=\"https://www.parlament.gv.at/m/responsive.css?timestamp=" + new Date().getTime() + "\">";

		// Pages under the listed paths, and PDF, image, map and calendar files, skip the injection
		// and load as they are.
		if ((page != null) && (page.length() > 0) && !page.contains("/gesetzgebung") && !page.contains("/impressum") && !page.contains("quiz") && !page.contains(".pdf") && !page.contains(".png") && !page.contains(".jpg")
				&& !page.contains("/maps/") && !page.contains(".ics") && !page.contains("tour_parlament_phone")) {
			new DownloadTask(page, cssInjection + jsInjection, page).execute();
		} else {
			loadLink(page);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					startActivity(mCallIntent);
				} catch (SecurityException e) {
					e.printStackTrace();
				}

			}
		}
		}
	}

	/**
	 * Matches page addresses by path fragment; only these pages show the share item once a title
	 * arrives.
	 */
	protected boolean shouldBeAbleToShare(String url) {
		return (url.contains("/PAKT/AKT/") || url.contains("/PAKT/VHG/") || url.contains("/SERV/FOTO") || url.contains("/SERV/VER/"));
	}

	public void loadLink(final String link) {
		Log.i("web", "loading link: " + link);
		webView.loadUrl(link);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isShareReady) {
			// action_refresh is the item that shares; see onOptionsItemSelected.
			menu.findItem(R.id.action_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.action_refresh).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_refresh) {
			sharePage();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void sharePage() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Destroys and drops the WebView; later callbacks such as DownloadTask.onPostExecute check
		// for null before using it.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Downloads the HTML off the UI thread in doInBackground and loads it in onPostExecute; page
	 * is only used to choose the base address.
	 */
	class DownloadTask extends AsyncTask<Void, Integer, String> {
		private String url;
		private String html;
		private String injection;
		private String page;

		public DownloadTask(String url, String injection, String page) {
			super();
			this.url = url;
			this.injection = injection;
			this.page = page;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// replace changes every </head>; on any failure html stays null and the error is
				// only printed.
				html = Toolkit.downloadHtml(new URL(url)).replace("</head>", injection);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is carried in the html field, not in the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String base_url = "https://www.parlament.gv.at/";
			// The page becomes the base when its address has exactly three dots and names the site
			// host, as for a three-dot host with a dotless path, or when it ends in index.shtml;
			// otherwise relative links resolve against the site root.
			if (((page.length() - page.replace(".", "").length() == 3) && page.contains("parlament.gv.at")) || page.endsWith("index.shtml")) {
				base_url = this.page;
			}
			// Sitting pages always use themselves as base, overriding the rule above.
			if(this.page.contains("NRSITZ_") || this.page.contains("BRSITZ/BRSITZ_")){
				base_url = page;
				Log.e("BASE","Debatte Base URL: "+base_url);
			}
			
			// The activity may have dropped its WebView before the download ends.
			if (webView != null) {

				webView.loadDataWithBaseURL(base_url, html, "text/html", "UTF-8", null);
			}
		}

	}

}
