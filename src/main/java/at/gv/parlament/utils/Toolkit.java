/*
 * Helpers used across the app. They start background downloads of the menu, whitelist, live-stream
 * and logo data, and read those JSON files back from the private "userdata" directory. The get*
 * readers look for the same Constants file names that the download methods pass to their tasks, so
 * until a file exists they return null or throw JSONException. Menu clicks go through handleClick,
 * which routes them to the web view, a submenu or the intro screen. The rest are preference, file,
 * hashing, connectivity and device-info helpers.
 */
package at.gv.parlament.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import at.gv.parlament.Constants;
import at.gv.parlament.R;
import at.gv.parlament.activities.KurzvorstellungActivity;
import at.gv.parlament.activities.SubmenuActivity;
import at.gv.parlament.activities.WebActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toolkit {
	
	
	/**
	 * Only queues the download task and returns right after execute(), so the menu file may not be
	 * written yet when this returns.
	 */
	public static void downloadMenuJson(Context ctx) {
		
		new DownloadFileAsync(ctx, Constants.MENU_JSON, Constants.MENU_FILENAME)
		.execute();
		
		

	}
	
	public static void downloadWhiteList(Context ctx) {
		
		new DownloadFileAsync(ctx, Constants.WHITELIST_JSON, Constants.WHITELIST_FILENAME)
		.execute();

	}
	public static void downloadLiveUrl(Context ctx) {
		
		// The current time in milliseconds is appended as a query string, e.g. "...?12345", so
		// each request URL differs and a cache cannot answer with an earlier copy.
		new DownloadFileAsync(ctx, Constants.LIVE_URL_JSON + "?" + System.currentTimeMillis(), Constants.LIVE_URL_FILENAME)
		.execute();

	}
	
	public static void downloadLogoUrls(Context ctx) {
		new DownloadLogoAsync(ctx, "https://www.parlament.gv.at/ZUSD/app_fraktionsliste.xml").execute();
	}
	
	/**
	 * Returns null when the menu file cannot be read. Otherwise the content must look like
	 * {"menu_items": {menu: {"items": [...]}}}. A missing key makes getJSONObject or getJSONArray
	 * throw JSONException.
	 */
	public static JSONArray getMenuJson(Context ctx, String menu) throws JSONException {

		String jsonString = readMenuJson(ctx);

		if (jsonString == null)
			return null;
		
		JSONObject json = new JSONObject(Toolkit.readMenuJson(ctx));

		return json.getJSONObject("menu_items").getJSONObject(menu)
				.getJSONArray("items");

	}

	/**
	 * The whitelist file must hold a top-level JSON array of URL strings; isUrlWhiteListed relies
	 * on this.
	 */
	public static JSONArray getWhiteListJson(Context ctx) throws JSONException {

		// Throws JSONException when the file is missing, since readWhitelistJson then returns null.
		String whitelist = readWhitelistJson(ctx);
		if (whitelist == null)
			throw new JSONException("whitelist_v2.json is missing");
		return new JSONArray(whitelist);
	}

	/**
	 * Throws JSONException both when the live file is missing and when its content is not a JSON
	 * object; the live-language helpers below catch it.
	 */
	public static JSONObject getLiveObject(Context ctx) throws JSONException {
		String json = readJSON(ctx, Constants.LIVE_URL_FILENAME);
		if (json == null)
			throw new JSONException("live_url.json is missing");
		return new JSONObject(json);
	}

	// null when live_url.json could not be parsed
	public static JSONArray getLiveLanguages(Context ctx) {

		JSONArray lang = null;
		try {
			lang = getLiveObject(ctx).getJSONArray("languages");
		} catch (JSONException ex) {
			// live_url.json error!
		}
		return lang;
	}

	/**
	 * Builds display labels from the "language" field of each entry, e.g.
	 * [{"language":"Deutsch"},{"language":"English"}] gives {"Deutsch","English"}. Returns null on
	 * any JSON error, including an entry without "language".
	 */
	public static CharSequence[] getLiveLanguagesArr(Context ctx) {
		JSONArray lang;
		try {
			lang = getLiveObject(ctx).getJSONArray("languages");

			CharSequence[] arr = new CharSequence[lang.length()];

			for (int i = 0; i < lang.length(); i++) {
				JSONObject obj = lang.getJSONObject(i);
				arr[i] = obj.getString("language");
			}

			return arr;
		} catch (JSONException ex) {
			// live_url.json error!
		}
		return null;

	}

	/**
	 * Falls back to an empty string, not null, when the file or the key is missing.
	 */
	public static String getLiveButtonText(Context ctx) {
		String s = "";
		try {
			s = getLiveObject(ctx).getString("language-button-text");
		} catch (JSONException ex) {

		}
		return s;
	}

	/**
	 * The stored preference is returned only if it equals one entry's "language". Otherwise the
	 * first entry is used: with entries Deutsch and English, "English" is returned as is, while an
	 * unknown stored value gives "Deutsch". Catching Exception also turns an empty array, where
	 * getJSONObject(0) throws, into null.
	 */
	public static String getSelectedLanguageFromObject(Context ctx) {

		// from shared preferences
		String selectedLang = null;
		try {

			JSONArray lang = getLiveObject(ctx).getJSONArray("languages");

			selectedLang = SharedPreferencesUtil.getSelectedLiveLanguage(ctx);

			// for checking that the value set is a valid value set by the
			// server
			for (int i = 0; i < lang.length(); i++) {
				JSONObject obj = lang.getJSONObject(i);
				if (obj.getString("language").equals(selectedLang))
					return selectedLang;
			}

			return lang.getJSONObject(0).getString("language");

		} catch (Exception e) {
			// live_url.json error!
			selectedLang = null;
		}

		return selectedLang;

	}

	/**
	 * Same matching as getSelectedLanguageFromObject, but returns the matching entry's "url", else
	 * the first entry's "url", or null on a JSON error.
	 */
	public static String getLiveUrl(Context ctx) {
		try {
			JSONArray lang = getLiveObject(ctx).getJSONArray("languages");

			// check if current language is present
			for (int i = 0; i < lang.length(); i++) {
				JSONObject obj = lang.getJSONObject(i);
				if (obj.getString("language").equals(
						SharedPreferencesUtil.getSelectedLiveLanguage(ctx)))
					return obj.getString("url");
			}

			// default: if lang didnt match
			return lang.getJSONObject(0).getString("url");

		} catch (JSONException ex) {
			// live_url.json error!
		}
		return null;
	}

	public static String readMenuJson(Context ctx) {
		return readJSON(ctx, Constants.MENU_FILENAME);
	}

	/**
	 * Reads the response byte by byte into a growable buffer that starts at 50 bytes, then decodes
	 * it as UTF-8. Every exception is only logged, so a failed download and an empty page both
	 * return "".
	 */
	public static String downloadHtml(URL url) {

		String strHtml = "";

		try {
			Log.d("Toolkit", "download starting for url:" + url);

			URLConnection ucon = url.openConnection();

			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(baf.toByteArray());

			// Close streams
			os.close();
			strHtml = os.toString("UTF8");
		} catch (Exception e) {
			Log.e("Toolkit", "error downloading: " + e.getMessage());
		}

		return strHtml;
	}

	public static String readWhitelistJson(Context ctx) {
		return readJSON(ctx, Constants.WHITELIST_FILENAME);
	}

	/**
	 * Reads the JSON object defined by the file path. Stored relative to the
	 * applications local directory.
	 * 
	 * @param ctx
	 *            the Context to use
	 * @param fileName
	 *            the name of the file to load
	 * @return the file content, or null if it could not be read
	 */
	public static String readJSON(Context ctx, String fileName) {
		InputStream is;
		String subDir = "userdata";

		// The file lives under the app directory "files" in the "userdata" subdirectory, which
		// getFilesDirFile creates if it is absent.
		File f = getFilesDirFile(ctx, subDir, fileName);

		try {
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		String json = null;
		byte[] buffer;
		try {
			// The whole file is read in a single read call into a buffer sized by available().
			int size = is.available();

			buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Builds the path base/subDir/fileName, stripping one leading separator from each part. For
	 * example, "/userdata" with "menu.json" gives base/userdata/menu.json. Only the subdirectory
	 * is created; the file itself is not. With both arguments null, the base directory is
	 * returned.
	 */
	public static File getFilesDirFile(Context c, String subDir, String fileName) {

		File filesDir = c.getDir("files", Context.MODE_PRIVATE);

		if (subDir != null) {
			// Did we get a non-root path? Create the directories if needed.
			subDir = removeLeadingPathSeparator(subDir);
			File fileSubDir = new File(filesDir.toString() + File.separator
					+ subDir + File.separator);
			if (!fileSubDir.exists())
				fileSubDir.mkdirs();

			filesDir = fileSubDir;
		}

		if (fileName != null) {
			fileName = removeLeadingPathSeparator(fileName);
			filesDir = new File(filesDir + File.separator + fileName);
		}

		return filesDir;
	}

	/**
	 * Removes just one leading separator, so "//a" becomes "/a". A null argument throws
	 * NullPointerException.
	 */
	public static String removeLeadingPathSeparator(String fileName) {
		return fileName.startsWith(File.separator) ? fileName
				.substring(1) : fileName;
	}

	public static void downloadPeopleIfNeeded(Context ctx) {
		// The application context is passed instead of the caller's context.
		new DownloadPeopleAsyncTask(ctx.getApplicationContext()).execute();
	}

	public static Boolean saveToDefaults(String key, String text, Context ctx) {
		// Newlines are stripped before saving, so "a\nb" is stored as "ab".
		text = text.replace("\n", "");

		SharedPreferences settings = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key, text);

		// commit() writes synchronously and reports whether the write succeeded.
		return editor.commit();

	}

	public static String getFromDefaults(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Returns null when the key has never been saved.
		return settings.getString(key, null);
	}

	/**
	 * Writes to the internal file store of openFileOutput, which is a different location from the
	 * getDir-based path used by readJSON. MODE_PRIVATE replaces any existing content, and the
	 * platform default charset is used.
	 */
	public static void writeToFile(String data, String filename, Context ctx)
			throws IOException {

		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx
				.openFileOutput(filename, Context.MODE_PRIVATE));
		outputStreamWriter.write(data);
		outputStreamWriter.close();

	}

	/**
	 * Lines are joined without separators, so a file holding "a\nb" reads back as "ab". A missing
	 * or unreadable file gives "".
	 */
	public static String readFromFile(String filename, Context ctx) {

		String ret = "";

		try {
			InputStream inputStream = ctx.openFileInput(filename);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first. The do-while runs twice,
	 * with two_halfs at 0 and then 1. For example, 0x3F gives "3f". For a negative byte such as
	 * 0xFF, the & 0x0F mask keeps the shifted nibble at 15, which gives "f".
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Encodes the text as ISO-8859-1 and returns the SHA-1 digest as 40 lowercase hex characters.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	public static boolean isUrlWhiteListed(String url, Context ctx)
			throws JSONException {

		JSONArray obj = Toolkit.getWhiteListJson(ctx);

		for (int i = 0; i < obj.length(); i++) {

			String currentUrl = obj.getString(i);

			if (currentUrl != null && currentUrl.equals(url))
				return true;

			StringTokenizer st = new StringTokenizer(currentUrl, "*");
			String first = st.nextToken();

			if (currentUrl.endsWith("*") && url.startsWith(first))
				return true;
		}

		// calender url exception handling
		if (url.startsWith("https://www.parlament.gv.at/calendar.psp"))
			return true;

		return false;

	}

	/**
	 * Facebook URLs only open after the user confirms in a dialog, and then in an external app.
	 * Every other URL, including null, goes to WebActivity with the URI and title extras.
	 */
	public static void openUrl(String url, String title, Activity ctx) {
		
		// Facebook link special handling
		if (url != null && url.startsWith("https://www.facebook.com/")) { 
			Toolkit.externalFacebookLinkHandling(url, ctx);
		} else {
		
			Intent i = new Intent(ctx, WebActivity.class);
			i.putExtra(WebActivity.URI, url);
			i.putExtra(WebActivity.TITLE, title);
			ctx.startActivity(i);
			
		}
	}

	public static void handleClick(JSONObject obj, Activity ctx)
			throws JSONException {

		// Internet Exception Handling
		if (!Toolkit.isOnline(ctx)) {
			Toast.makeText(ctx, R.string.no_internet_connection,
					Toast.LENGTH_SHORT).show();
			return;
		} 
		
		// Type 1: url_type = "HTML" oder url_type="module" && url = "...google.at/maps..."
		if ("HTML".equals(obj.getString("url_type"))		
				|| "module".equals(obj.getString("url_type")) && obj.getString("url").contains("google.at/maps")) {

			openUrl(obj.getString("url"), obj.getString("name"), ctx);
		}

		// Type 2: url_type = "module"
		else if ("module".equals(obj.getString("url_type"))) {

			// Type 2.x: Kurzvorstellung
			if (obj.getString("url").contains("kurzvorstellung")) {
				Intent intent = new Intent(ctx, KurzvorstellungActivity.class);
				ctx.startActivity(intent);

			}
			// Type 2.x: Submenu
			else {

				Intent intent = new Intent(ctx, SubmenuActivity.class);
				// "items" must be a JSON array. It is passed to SubmenuActivity as a string, so
				// that activity has to parse it again.
				JSONArray arr = (JSONArray) obj.get("items");
				intent.putExtra(SubmenuActivity.TITLE, obj.getString("name"));
				intent.putExtra(SubmenuActivity.JSON_ARRAY, arr.toString());
				ctx.startActivity(intent);
			}
		}
	}

	/**
	 * return if true if internet connection is available, false else
	 * 
	 * @param ctx required to retreive the Systems Connectivity Manager
	 * @return online status
	 */
	public static boolean isOnline(Context ctx) {
		// Counts a network that is still connecting as online.
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		
		return false;
	}

	/**
	 * gets a String from a remote source
	 * 
	 * @param url the source which provides the string
	 * @return the string
	 */
	public static String getStringFromRemoteSource(String url) {
		// Performs a GET request. On status 200, the body is decoded with ByteArrayOutputStream's
		// default charset. Any other status closes the content and throws IOException, which is
		// caught here like every protocol or I/O error, so the method returns null.
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		String responseString = null;

		try {
			response = httpclient.execute(new HttpGet(url));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return responseString;
	}
	
	/**
	 * checks whether this is the first start of the app
	 * @param ctx the context
	 * @return true if it is the first start
	 */
	public static boolean isFirstStart(Context ctx) {
		
		// Defaults to true while "firststart" has never been stored; this method only reads the
		// flag and never sets it.
		return ctx.getSharedPreferences("parlament", Context.MODE_PRIVATE)
				.getBoolean("firststart", true);
		
		
	}
	/**
	 * True when at least one activity can handle ACTION_VIEW for the "application/pdf" MIME type.
	 */
	public static boolean canDisplayPdf(Context context)
	{
	    PackageManager packageManager = context.getPackageManager();
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    testIntent.setType("application/pdf");
	    if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
	    {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * url and context are final so the click listener can capture them. Pressing Ok tries
	 * ACTION_VIEW on the URL and shows a long toast if no app can open it. Either button dismisses
	 * the dialog, and the dialog can also be cancelled with back.
	 */
	private static void externalLinkHandling(final String url, final Activity context, String title, String message) {		

		AlertDialog.Builder builder = new AlertDialog.Builder(context);      

	    builder.setTitle(title);
	    builder.setMessage(message);
      
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {            
	    	
	    	public void onClick(DialogInterface dialog,int which) {		    
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));

			    try
			    {
			    	context.startActivity(intent);
			    }
			    catch (ActivityNotFoundException ex)
			    {
			    	Toast.makeText(context, "Kein passende Applikation gefunden! Bitte installieren Sie zB einen Webbrowser über den Android Play Store", Toast.LENGTH_LONG).show();
			    }
	    		
	    		dialog.dismiss();
	    	}
	    });
	    
	    builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {            
	    	
	    	public void onClick(DialogInterface dialog,int which) {
	    		dialog.dismiss();
	    	}
	    });
	    
	    builder.setCancelable(true);
	    builder.show();
	}
	
	public static void externalPDFHandling(String url, Activity context) {		
		
		externalLinkHandling(url, context, "PDF Dokument öffnen", "Wollen Sie die PDF Datei downloaden und öffnen?");
		
	}
	
	public static void calenderEntryHandling(String url, Activity context) {
		
		// The calendar file is only handled on API level 14 and above; older devices just get a
		// toast.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			new HandleICSFileAsync(context, url).execute();
			
		}
		else {
			Toast.makeText(context, "Leider erst ab Android Version 14 (Ice cream sandwich) möglich!", Toast.LENGTH_LONG).show();

		}
	}
	
	public static void externalFacebookLinkHandling(String url, Activity context) {		
		
		externalLinkHandling(url, context, "Facebook", "Facebook Seite in externer App öffnen?");
	}
	
	public static float getPXfromDP(Context context, int dp) {

		Resources r = context.getResources();
		
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Multiplies dp by the density ratio relative to the 160 dpi baseline, so 10 dp on a 320
		// dpi screen gives 20.0 px.
		return dp * ((metrics.densityDpi) / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
	
	public static String getAppVersion(Context context) {
		
		String version;
		try {
			// Returns the manifest versionName, or "Unbekannt" if the package lookup fails.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "Unbekannt";
		}
		
		return version;
	}
	
	public static String getOsVersion() {
		// Returns the user-visible release string of the running OS.
		return android.os.Build.VERSION.RELEASE;
	}
}
