/*
 * Receives download-complete broadcasts from the system DownloadManager. When the finished id
 * equals the one UpdateUtil saved under dwid, it looks up the download's local URI, decodes it and
 * starts the package installer on it. The stored id is reset to 0 in the finally block after every
 * broadcast, matched or not, so a later completion of the same id is ignored.
 */
package com.zenbefen.android.main.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zenbefen.android.main.file.SharedPreferenceService;

import java.net.URLDecoder;

/**
 * 下载完成自动安装
 */
public class UpdateCompleteReceiver extends BroadcastReceiver {

    /**
     * Holds the context of the latest broadcast so install can start an activity with it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            // 这里可以取得下载的id，这样就可以知道哪个文件下载完成了。适用与多个下载任务的监听
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                long myId = SharedPreferenceService.getInstance(context).get("dwid", 0L);

                // A zero on either side means no id came with the broadcast or no download is
                // pending, so both cases are rejected before comparing.
                if (downloadId != 0 && myId != 0 && myId == downloadId) { //检测下载任务是否是我的

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloader.query(query);

                    if (cursor.moveToNext()) {
                        String filepath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // The local URI is percent-encoded, for example a space arrives as %20, so
                        // it is decoded before the install intent is built.
                        filepath = URLDecoder.decode(filepath);

                        Util.log("NewFile:" + filepath);
                        install(filepath);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SharedPreferenceService.getInstance(context).put("dwid", 0);
        }
    }

    /**
     * 安装程序
     *
     * @param uriString
     */
    protected void install(String uriString) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required because the context here is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
