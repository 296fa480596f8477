package com.zenbefen.android.main.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zenbefen.android.main.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContentUiIndexPicLoaderTask extends AsyncTask<String, Integer, String> {

    /**
     * Directory that holds the downloaded files; `doInBackground` creates it if it is missing.
     */
    private String mLocalPath = null;

    private WebView mWebView = null;


    public ContentUiIndexPicLoaderTask(Context mContext, WebView webView, String mLocalPath) {
        this.mWebView = webView;
        this.mLocalPath = mLocalPath;

    }

    @Override
    protected String doInBackground(String... params) {
        String indexPicUrl = params[0];
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        File indexpicFile = null;
        try {
            File fileDirectory = new File(mLocalPath);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }

            // The file name is the md5 of the URL, so the same URL always maps to the same cache
            // file.
            indexpicFile = new File(mLocalPath, Util.md5(indexPicUrl));

            // An existing non-empty file counts as already downloaded and is returned at once. An
            // existing empty file is written over.
            if (!indexpicFile.exists()) {
                indexpicFile.createNewFile();
            } else if (indexpicFile.length() > 0) {
                return indexpicFile.getAbsolutePath();
            }
            fos = new FileOutputStream(indexpicFile);


            URL url = new URL(indexPicUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(60000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // The length is held as a float so the division below is floating point. For
                // example, 1024 of 4096 bytes gives (int)(100*1024/4096) = 25.
                float total = conn.getContentLength();
                float loaded = 0;
                byte[] buf = new byte[2048];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    loaded += len;

                    int progress = (int) (100 * loaded / total);
                    publishProgress(progress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted so a later run will not treat it as cached.
            if (indexpicFile != null) {
                indexpicFile.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The result is decided by what is on disk. A non-OK response leaves the created file
        // empty, so null is returned.
        indexpicFile = new File(mLocalPath, Util.md5(indexPicUrl));
        if (indexpicFile != null && indexpicFile.exists()
                && indexpicFile.length() > 0) {
            return indexpicFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null or empty result leaves the page untouched.
        if (!TextUtils.isEmpty(result)) {
            mWebView.loadUrl("javascript:setIndexPic('file://"
                    + result + "')");
        }
    }

}
