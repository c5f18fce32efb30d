/*
 * Uploads a photo file as a multipart form to a REST endpoint on a background thread and reports
 * success or failure to the listener on the UI thread. The constructor fixes the target URL. The
 * upload builds the form from the stored user id and file, sends it through the pinned client and
 * maps the outcome to a boolean.
 */
package com.calmemex.toymail.util.download;

import android.os.AsyncTask;

import com.calmemex.toymail.Toymail;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PhotoUploadTask extends AsyncTask<Void, Void, Boolean> {

    public interface UploadListener{
        void onUploaded(boolean success);
    }

    private UploadListener callback = null;
    private String url = null;
    private String userId = "";
    private File photoFile = null;

    /**
     * address is appended to the host with no separator added, so it must begin with a slash.
     */
    public PhotoUploadTask(File photoFile, UploadListener callback, String userId, String address){
        this.callback = callback;
        // The photo endpoints are the REST server's v2/user and v2/kid, so the host follows the API
        // server's setting; unset, it is the coded host.
        this.url = System.getProperty(Toymail.API_URL_SETTING, "https://app.messaging.example")  + address;
        this.userId = userId;
        this.photoFile = photoFile;
    }

    protected void onProgress(Void... values){

    }

    protected void notifyResult(Boolean result){
        callback.onUploaded(result);
    }

    protected Boolean upload(Void... params) {
        // A missing file fails at once, without any network request.
        if(!photoFile.exists()){
            return false;
        }

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // The form carries the user id in the "_id" part and the file in the "photo" part under
        // the file's own name.
        multipartBuilder.addFormDataPart("_id", userId);
        multipartBuilder.addFormDataPart("photo", photoFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), photoFile));

        RequestBody requestBody = multipartBuilder.build();

        // Toymail.sessionKey is read when the upload runs in the background, not when the task is
        // built.
        Request request = new Request.Builder()
                .header("session-key", Toymail.sessionKey)
                .url(url)
                .post(requestBody)
                .build();

        Response response = null;
        try {
            OkHttpClient client = PinnedHttpClient.createHttpClient();
            response = client.newCall(request).execute();
            // The body is closed before the status check because only the code is used. Only
            // exactly 200 counts as success, so 201 or 204 give false.
            response.body().close();
            if(response.code() != 200)
                return false;
        }catch(UnknownHostException | UnsupportedEncodingException e) {
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return upload(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        onProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
