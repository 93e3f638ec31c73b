/*
 * Fetches XML from a URL, parses it with DOCTYPE declarations refused, and stores the code and
 * logomed text of each fraktion element through SharedPreferencesUtil.saveLogo. doInBackground
 * returns 0 after storing, -1 on any exception, and null when the source yields no text.
 * onPostExecute broadcasts "custom-event-name" in every case.
 */
package at.gv.parlament.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DownloadLogoAsync extends AsyncTask<Void, Integer, Integer> {

    protected static String LOG_TAG = DownloadLogoAsync.class.getSimpleName();

    /**
     * Used both for the SharedPreferences writes and to reach the LocalBroadcastManager.
     */
    protected Context  context;
    private String urlToDownload;

    private Document document;

    public DownloadLogoAsync(Context c, String urlToDownload) {
        this.context = c;
        this.urlToDownload = urlToDownload;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {

            URL url = new URL(urlToDownload);

            String xml = Toolkit.getStringFromRemoteSource(url.toString());

            // A null result skips parsing and nothing is stored; the broadcast still follows.
            if (xml == null) {
                return null;
            }

            // Populate the Fraktionen logos
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                    .newInstance();
            // Refuse DOCTYPE declarations and external entities in the remote XML
            try {
                // A parser without this feature only prints the exception, and setup continues.
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            }
            builderFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = null;
            try {
                builder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            }

            InputSource inputSource = new InputSource(new StringReader(xml));


            try {
                // If parsing fails, document keeps its earlier value; when null, the next line
                // throws and the outer catch returns -1.
                document = builder.parse(inputSource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NodeList nList = document.getElementsByTagName("fraktion");

            // Each fraktion needs code and logomed children; a missing one makes item(0) null,
            // getTextContent throws, and the outer catch returns -1 with earlier entries already
            // saved.
            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                Element e = (Element) node;
                String code = e.getElementsByTagName("code").item(0).getTextContent();
                String logoUrl = e.getElementsByTagName("logomed").item(0).getTextContent();

                // Each save commits immediately and keeps one URL per code; a repeated code
                // overwrites the earlier URL.
                SharedPreferencesUtil.saveLogo(context, code, logoUrl);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "error downloading: " + e.getMessage());
            return -1;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer ret) {
        // This action matches the "custom-event-name" registration that WerIstWerFragment makes.
        Log.d("sender", "Async Download completed for " + urlToDownload + ". Broadcasting message...");

        Intent intent = new Intent("custom-event-name");
        // You can also include some extra data.
        intent.putExtra("message", "Async Download completed for " + urlToDownload);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
