/*
 * Downloads one URL into the app's cache directory on a background thread and hands the stored
 * file name, or null on any failure, to the listener on the UI thread. The file name is the URL's
 * last path segment and also acts as the cache key. A file already present under that name is
 * reused without a request.
 */
package com.calmemex.toymail.util.download;

import okio.BufferedSink;
import okio.Okio;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloadTask extends AsyncTask<String, Void, String> {
    private Context context = null;
    private DownloadListener listener = null;

    public interface DownloadListener{
        public void onDownloaded(String fileName);
    }


    public FileDownloadTask(Context context, DownloadListener callback){
        this.context = context;
        listener = callback;
    }


    /**
     * Reads only params[0]. A URL ending in /a/b.png yields the name b.png, while a URL ending in
     * a slash yields an empty name and returns null.
     */
    protected String downloadFile(String... params) {
        String fileName = null;
        try {
            String url = params[0];
            if (url == null)
                return null;
            fileName = url.substring(url.lastIndexOf("/") + 1);
            if (fileName.isEmpty())
                return null;

            File targetFile = new File(context.getCacheDir(), fileName);

            // Files already in the cache directory are not downloaded again
            if (!targetFile.exists()) {
                Request request = new Request.Builder().url(url).build();
                OkHttpClient client = PinnedHttpClient.createHttpClient();
                Response response = client.newCall(request).execute();
                try {
                    // A failed status returns before the sink is opened, so no file is created in
                    // the cache.
                    if (!response.isSuccessful())
                        return null;
                    ResponseBody body = response.body();
                    BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
                    try {
                        sink.writeAll(body.source());
                    } finally {
                        sink.close();
                    }
                } catch (IOException e) {
                    // A write error deletes the partial file so that a later call doesn't treat it
                    // as a cached copy. The error is then rethrown to the outer catch, which
                    // returns null.
                    targetFile.delete();
                    throw e;
                } finally {
                    response.close();
                }
            }
        }catch (IOException e){
            return null;
        }
        return fileName;

    }

    protected void onProgress(Void... values){

    }

    protected void notifyResult(String result){
        listener.onDownloaded(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        onProgress(values);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }
}
