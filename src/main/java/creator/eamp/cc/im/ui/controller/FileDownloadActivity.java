/*
 * Shows one file's name and size from the fileInfo extra, with a single button that either opens a
 * local copy or downloads the file. The local path is StorageEngine's file directory plus
 * fileName, and the button checks on every click whether that file exists. Downloads run through
 * DownloadManagerPro. Its listener posts all view changes to the main-thread handler. When a
 * download completes, the target path is rebuilt from the task's report, the button turns into
 * "open", and the file opens right away.
 */
package creator.eamp.cc.im.ui.controller;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.FileUtil;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.download.core.DownloadManagerPro;
import core.eamp.cc.net.download.report.ReportStructure;
import core.eamp.cc.net.download.report.listener.DownloadManagerListener;
import creator.eamp.cc.im.R;

/**
 * 文件下载：extra fileInfo（fileUrl, fileName, fileSize）；下载到文件目录后可打开
 */
public class FileDownloadActivity extends BaseActivity {

    /**
     * The download listener's callbacks may not run on the main thread, so every view change they
     * make is posted through this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String fileName;
    /**
     * Starts as the file directory plus fileName. After a download it may be replaced by the name
     * and extension that the download manager recorded.
     */
    private File target;
    private ProgressBar progressBar;
    private Button actionButton;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        // The extra must be present; without it the following get throws a NullPointerException.
        final Map<String, Object> fileInfo = (Map<String, Object>) getIntent().getSerializableExtra("fileInfo");
        fileName = StrUtils.o2s(fileInfo.get("fileName"));
        target = new File(StorageEngine.getFilePath(), fileName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("文件");
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.file_name)).setText(fileName);
        ((TextView) findViewById(R.id.file_size)).setText(StrUtils.o2s(fileInfo.get("fileSize")) + " B");
        progressBar = (ProgressBar) findViewById(R.id.file_progress);
        actionButton = (Button) findViewById(R.id.file_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existence is checked again at click time, so a file deleted after the screen
                // opened is downloaded again.
                if (target.exists()) {
                    openFile();
                } else {
                    download(StrUtils.o2s(fileInfo.get("fileUrl")));
                }
            }
        });
        // The initial label only; the click handler makes its own existence check.
        actionButton.setText(target.exists() ? "打开" : "下载");
    }

    private void download(String url) {
        // Stays disabled for the whole download so that a second task cannot start. It is enabled
        // again on completion, on connection loss, or when starting the task throws.
        actionButton.setEnabled(false);
        final DownloadManagerPro downloadManager = new DownloadManagerPro(this);
        // Uses the same directory that target points into, so a finished download is found by the
        // next existence check.
        downloadManager.init(StorageEngine.getFilePath(), 1, new DownloadManagerListener() {
            public void OnDownloadStarted(long taskId) {
            }

            public void OnDownloadPaused(long taskId) {
            }

            public void onDownloadProcess(long taskId, final double percent, long downloadedLength) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The percent is truncated to an int, e.g. 57.9 shows as 57.
                        progressBar.setProgress((int) percent);
                    }
                });
            }

            public void OnDownloadFinished(long taskId) {
            }

            public void OnDownloadRebuildStart(long taskId) {
            }

            public void OnDownloadRebuildFinished(long taskId) {
            }

            public void OnDownloadCompleted(long taskId) {
                // Searches the completed tasks for this task id to learn the name and type it was
                // saved under. If none matches, target keeps its previous value.
                for (ReportStructure report : downloadManager.downloadTasksInSameState(DownloadManagerPro.STATE_COMPLETED)) {
                    if (report.id == taskId) {
                        // The extension is added back only when it is non-empty, e.g. name
                        // "report" and type "pdf" give report.pdf, while an empty type gives just
                        // report.
                        target = new File(StorageEngine.getFilePath(), report.type.isEmpty() ? report.name : report.name + "." + report.type);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                        actionButton.setEnabled(true);
                        actionButton.setText("打开");
                        // Opens the file at once, using the target that was just rebuilt.
                        openFile();
                    }
                });
            }

            public void connectionLost(long taskId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        actionButton.setEnabled(true);
                        ToastManager.getInstance(FileDownloadActivity.this).showToast("下载失败");
                    }
                });
            }
        });
        try {
            // The task is named after fileName without its extension, because the report's type
            // supplies the extension again. An IOException from adding or starting the task
            // enables the button again and shows the failure toast.
            downloadManager.startDownload(downloadManager.addTask(FileUtil.getFileNameNoEx(fileName), url, true, false));
        } catch (IOException e) {
            actionButton.setEnabled(true);
            ToastManager.getInstance(this).showToast("下载失败");
        }
    }

    private void openFile() {
        try {
            // The MIME type comes from the original fileName, even when target was renamed from
            // the download report.
            startActivity(FileUtil.getUriIntent(this, FileUtil.getMIMEType(fileName), target));
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance(this).showToast("没找到可以打开该文件的APP!");
        }
    }
}
