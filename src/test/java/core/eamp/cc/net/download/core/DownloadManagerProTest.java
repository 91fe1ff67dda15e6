/*
 * Runs a real download end to end against a JDK HttpServer on a local port that serves 100 KB of
 * known bytes. The manager is set up with a temporary folder and a listener. The test blocks on a
 * latch that OnDownloadCompleted releases, then checks the completed-task list, the saved bytes
 * and the last reported progress.
 */
package core.eamp.cc.net.download.core;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import core.eamp.cc.net.download.report.ReportStructure;
import core.eamp.cc.net.download.report.listener.DownloadManagerListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadManagerProTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aServedFileReachesTheFolderAndCompletionIsReported() throws Exception {
        final byte[] content = new byte[100 * 1024];
        for (int i = 0; i < content.length; i++) {
            // The cast wraps every 256 bytes, giving a repeating pattern, so a chunk written at
            // the wrong offset changes the bytes compared later.
            content[i] = (byte) i;
        }
        // Port 0 lets the OS choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.pdf", exchange -> {
            // The exact Content-Length is sent before the body.
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        final CountDownLatch completed = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the value. It ends holding the
        // last downloadedLength reported.
        final long[] progress = {0};
        try {
            DownloadManagerPro manager = new DownloadManagerPro(null);
            manager.init(folder.getRoot().getPath(), 12, new DownloadManagerListener() {
                public void OnDownloadStarted(long taskId) {
                }

                public void OnDownloadPaused(long taskId) {
                }

                public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
                    progress[0] = downloadedLength;
                }

                public void OnDownloadFinished(long taskId) {
                }

                public void OnDownloadRebuildStart(long taskId) {
                }

                public void OnDownloadRebuildFinished(long taskId) {
                }

                public void OnDownloadCompleted(long taskId) {
                    completed.countDown();
                }

                public void connectionLost(long taskId) {
                }
            });
            int task = manager.addTask("report", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf", true, false);
            manager.startDownload(task);
            // The ten-second bound fails the test instead of hanging if completion is never
            // reported.
            assertTrue(completed.await(10, TimeUnit.SECONDS));

            ReportStructure report = manager.downloadTasksInSameState(DownloadManagerPro.STATE_COMPLETED).get(0);
            assertEquals(task, report.id);
            // The file is looked up as the report's name, a dot and its type, inside the temporary
            // folder, and must match the served bytes exactly.
            assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), report.name + "." + report.type).toPath()));
            // The final progress callback must report the full 102,400 bytes.
            assertEquals(content.length, progress[0]);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
