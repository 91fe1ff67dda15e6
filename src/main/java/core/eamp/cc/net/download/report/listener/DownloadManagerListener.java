/*
 * Callbacks for download progress, each keyed by a task id, and run on the download thread rather
 * than the main thread.
 */
package core.eamp.cc.net.download.report.listener;

/**
 * 下载进度的回调，在下载线程中执行
 */
public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    void OnDownloadFinished(long taskId);

    /**
     * 下载好的临时文件开始合成最终文件
     */
    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}
