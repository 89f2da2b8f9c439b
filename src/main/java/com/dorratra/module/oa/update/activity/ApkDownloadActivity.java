/*
 * Runs a single-thread FileDownloader on a background thread and posts each progress report to the
 * main thread to update the bar and percentage. When a report shows the whole file, it hands the
 * apk to the package installer with an ACTION_VIEW intent and closes. Leaving the screen by the
 * cancel button or otherwise stops the downloader in onDestroy. A failure anywhere in setup or
 * download shows the error text.
 */
package com.dorratra.module.oa.update.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.support.web.util.DownloadProgressListener;
import com.dorratra.module.oa.support.web.util.FileDownloader;

import java.io.File;

/**
 * Downloads the new client apk from the "url" extra, showing the progress, and then asks the
 * system to install it.
 */
public class ApkDownloadActivity extends Activity {

    public static final String EXTRA_URL = "url";
    /**
     * Must equal the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "DlMb.Ui.fileprovider";

    private ProgressBar pbProgress;
    private TextView tvProgress;
    private FileDownloader downloader;
    private Thread downloadThread;
    /**
     * Bound to the main looper so the background thread's updates touch views only on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity_apk_download);
        pbProgress = (ProgressBar) findViewById(R.id.apk_download_pb);
        tvProgress = (TextView) findViewById(R.id.apk_download_tv_progress);
        Button btnCancel = (Button) findViewById(R.id.apk_download_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL, only the error text is shown and nothing is downloaded.
        if (url == null) {
            tvProgress.setText(R.string.download_error);
            return;
        }
        startDownload(url);
    }

    private File saveDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir can return null when shared storage is unavailable; the internal
        // files/apk folder is used then, and FileDownloader creates it.
        return dir != null ? dir : new File(getFilesDir(), "apk");
    }

    private void startDownload(final String url) {
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The constructor already does network I/O, so it runs here off the main
                    // thread; a null name lets the server response choose it.
                    downloader = new FileDownloader(ApkDownloadActivity.this, url, saveDir(), null, 1);
                    // The same path FileDownloader saves to, saveDir plus the resolved name.
                    final File file = new File(saveDir(), downloader.fileName);
                    downloader.download(new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(final int size, final int total) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pbProgress.setMax(total);
                                    pbProgress.setProgress(size);
                                    // Example: size 512 and total 2048 give 25%; the long product
                                    // avoids int overflow once size times 100 passes 2147483647,
                                    // at about 21 MB.
                                    tvProgress.setText(total > 0 ? (int) (size * 100L / total) + "%" : "");
                                    if (total > 0 && size >= total) {
                                        install(file);
                                    }
                                }
                            });
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText(R.string.download_error);
                        }
                    });
                }
            }
        });
        downloadThread.start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // downloader stays null until its constructor returns; stop ends download's polling loop
        // and its threads.
        if (downloader != null) {
            downloader.stop();
        }
        super.onDestroy();
    }
}
