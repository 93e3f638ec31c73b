/*
 * Downloads one URL in the background into a named file under the "userdata" files subdirectory,
 * then broadcasts "custom-event-name" on the main thread. doInBackground reads the whole response
 * into memory before opening the output file. It returns 0 on success and -1 on any exception, and
 * onPostExecute sends the same broadcast either way.
 */
package at.gv.parlament.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadFileAsync extends AsyncTask<Void, Integer, Integer> {

    protected static String LOG_TAG = DownloadFileAsync.class.getSimpleName();

    protected Context  context;
    private String urlToDownload;
    private String filename;

    public DownloadFileAsync(Context c, String urlToDownload, String filename) {
        this.context = c;
        this.urlToDownload = urlToDownload;
        this.filename = filename;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            URL url = new URL(urlToDownload);
            String subDir = "userdata";

            File file = Toolkit.getFilesDirFile(context, subDir, filename);

            long startTime = System.currentTimeMillis();
            Log.d("DownloadFileAsync", "download beginning");
            Log.d("DownloadFileAsync", "download url:" + url);
            Log.d("DownloadFileAsync", "downloaded file name:" + filename);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            // Bytes are read one at a time; the BufferedInputStream keeps that from reaching the
            // connection per byte, and the buffer grows past its initial capacity of 50 as needed.
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();

            /* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();
            // Integer division gives whole seconds: 1999 ms logs as 1.
            Log.d("DownloadFileAsync", "downloaded in" + ((System.currentTimeMillis() - startTime) / 1000)
                    + " sec");

        } catch (Exception e) {
            Log.e(LOG_TAG, "error downloading: " + e.getMessage());
            return -1;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer ret) {
        Log.d("sender", "Async Download completed for " + urlToDownload + ". Broadcasting message...");

        Intent intent = new Intent("custom-event-name");
        // You can also include some extra data.
        intent.putExtra("message", "Async Download completed for " + urlToDownload);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
