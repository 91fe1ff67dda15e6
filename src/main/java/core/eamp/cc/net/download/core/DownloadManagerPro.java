/*
 * Downloads URLs into a directory in the background. init sets the directory and listener, addTask
 * registers a task with a new id and a type taken from the URL's extension, and startDownload
 * queues it on one shared thread, so downloads from all instances run one at a time in start
 * order. download streams the response into name.type.part, reporting progress, then gives it the
 * target's name; a task goes from READY to DOWNLOADING and then to COMPLETED or FAILED, and tasks
 * can be listed by state.
 */
package core.eamp.cc.net.download.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.eamp.cc.net.download.report.ReportStructure;
import core.eamp.cc.net.download.report.listener.DownloadManagerListener;

/**
 * 后台下载：任务把地址下载到 init 给定的目录，以单个连接写临时文件，完成后改名为 name.type
 */
public class DownloadManagerPro {

    public static final int STATE_READY = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_COMPLETED = 5;

    /**
     * Static, so every instance shares this single worker thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Tasks stay here after finishing, so listing by state also returns completed and failed ones.
     */
    private final Map<Integer, ReportStructure> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> overwrites = new ConcurrentHashMap<>();
    private String saveDir;
    private DownloadManagerListener listener;
    /**
     * Ids start at 1 and rise per instance; addTask is synchronized so concurrent adds get
     * distinct ids.
     */
    private int nextId = 1;

    public DownloadManagerPro(Context context) {
    }

    /**
     * @param chunks 分块数；这里总以一个连接下载
     */
    public void init(String saveDir, int chunks, DownloadManagerListener listener) {
        // download reads both fields, so init must come before startDownload.
        this.saveDir = saveDir;
        this.listener = listener;
    }

    public synchronized int addTask(String name, String url, boolean overwrite, boolean priority) {
        ReportStructure task = new ReportStructure();
        task.id = nextId++;
        task.name = name;
        task.url = url;
        String path = url.replaceAll("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        task.type = dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
        task.state = STATE_READY;
        tasks.put(task.id, task);
        overwrites.put(task.id, overwrite);
        return task.id;
    }

    /**
     * Unknown ids throw at once; otherwise the state becomes DOWNLOADING here, before the queued
     * run begins.
     */
    public void startDownload(int taskId) throws IOException {
        final ReportStructure task = tasks.get(taskId);
        if (task == null) {
            throw new IOException("no download task " + taskId);
        }
        task.state = STATE_DOWNLOADING;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    /**
     * A new list of the live task objects; their state is changed on the worker thread, so the
     * list can go stale.
     */
    public List<ReportStructure> downloadTasksInSameState(int state) {
        List<ReportStructure> result = new ArrayList<>();
        for (ReportStructure task : tasks.values()) {
            if (task.state == state) {
                result.add(task);
            }
        }
        return result;
    }

    private void download(ReportStructure task) {
        // Name plus "." and the type, or the bare name when the URL had no extension.
        File target = new File(saveDir, task.type.isEmpty() ? task.name : task.name + "." + task.type);
        // An existing target without overwrite counts as done: no request is made and only
        // OnDownloadCompleted fires.
        if (target.exists() && !overwrites.get(task.id)) {
            task.state = STATE_COMPLETED;
            listener.OnDownloadCompleted(task.id);
            return;
        }
        // Data goes to a .part file first, so a failed download leaves the target as it was.
        File temp = new File(saveDir, target.getName() + ".part");
        listener.OnDownloadStarted(task.id);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the length is unknown; progress is then reported as 0
            // percent while the byte count still rises.
            task.fileSize = connection.getContentLength();
            new File(saveDir).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    task.downloaded += n;
                    // Percent as a double, reported on the worker thread after each buffer: 4096
                    // of 16384 bytes gives 25.0.
                    listener.onDownloadProcess(task.id, task.fileSize > 0 ? task.downloaded * 100.0 / task.fileSize : 0, task.downloaded);
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including a status other than 200, removes the partial file, marks
            // the task FAILED and reports connectionLost.
            temp.delete();
            task.state = STATE_FAILED;
            listener.connectionLost(task.id);
            return;
        }
        listener.OnDownloadFinished(task.id);
        listener.OnDownloadRebuildStart(task.id);
        // The old target is removed, then the part file takes its name; the rebuild callbacks
        // bracket this step.
        target.delete();
        temp.renameTo(target);
        listener.OnDownloadRebuildFinished(task.id);
        task.state = STATE_COMPLETED;
        listener.OnDownloadCompleted(task.id);
    }
}
