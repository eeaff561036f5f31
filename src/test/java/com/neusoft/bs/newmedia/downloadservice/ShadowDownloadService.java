// Stand-in for the download engine of the reader demo's native library (libgame), in force on every run
// through src/test/resources/robolectric.properties. download(id, url, root, uuid) fetches the url into root
// (under its last path segment) on its own thread and reports through DownloadService.onTaskChanged, once
// registerCallback let the callbacks through: progress, then complete or failed (the HTTP status, or -1).
// The engine names a task by its book's id; a book with no task counts as failed, so the engine starts it.
// pause stops the transfer and keeps the task (state 4), remove drops it; the priority calls set the priority of
// the task's thread; a file is ready once it lies whole in the task's root (a transfer writes to name.part).
package com.neusoft.bs.newmedia.downloadservice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Implements(DownloadService.class)
public class ShadowDownloadService extends ShadowService {
    /**
     * After a complete download, getTaskState returns FINISHED, 3.
     */
    static final int FAILED = 2, FINISHED = 3, PAUSED = 4, DOWNLOADING = 5;

    /**
     * Jobs are keyed by book id. download replaces a job unless the current one is still running.
     */
    private final Map<String, Job> jobs = new HashMap<String, Job>();
    /**
     * Volatile because job threads read it while the test thread changes it.
     */
    private volatile boolean reporting;

    private class Job extends Thread {
        final Task task = new Task();
        final String url;
        final File file;
        volatile boolean stopped;

        Job(String id, String url, String root) {
            task.m_book_id = id;
            task.m_state = DOWNLOADING;
            this.url = url;
            // The file is named after the last url segment. For example, .../files/books/21.ygb
            // becomes root/21.ygb.
            file = new File(root, url.substring(url.lastIndexOf('/') + 1));
        }

        @Override
        public void run() {
            // Writing to name.part keeps isFileReady false until the final rename.
            File part = new File(file.getPath() + ".part");
            // -1 remains the return code when the connection or copy throws.
            task.m_return_code = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    task.m_return_code = connection.getResponseCode();
                } else {
                    // This is -1 when the length is unknown. Then no progress is reported, only
                    // the final state.
                    task.m_size = connection.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while (!stopped && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            task.m_downloaded_size += count;
                            if (task.m_size > 0) {
                                report();
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // A paused or removed job never renames, so a partial file never looks ready.
                    if (!stopped && part.renameTo(file)) {
                        task.m_return_code = 0;
                        task.m_state = FINISHED;
                        report();
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stopped jobs delete the partial file and report nothing. Other failures report
            // FAILED with the HTTP status, or -1.
            if (stopped) {
                part.delete();
            } else {
                task.m_state = FAILED;
                report();
            }
        }

        private void report() {
            // Nothing is reported before registerCallback, after unregisterCallback, or once the
            // job is stopped.
            if (reporting && !stopped) {
                DownloadService.onTaskChanged(task);
            }
        }
    }

    @Implementation
    protected synchronized int download(String id, String url, String root, String uuid) {
        Job job = jobs.get(id);
        // A running job is kept. A paused, finished or failed one is replaced by a fresh job that
        // restarts from zero bytes.
        if (job != null && job.task.m_state == DOWNLOADING && !job.stopped) {
            return 0;
        }
        job = new Job(id, url, root);
        jobs.put(id, job);
        job.start();
        return 0;
    }

    @Implementation
    protected synchronized int pause(String uuid) {
        Job job = jobs.get(uuid);
        if (job == null) {
            return -1;
        }
        job.stopped = true;
        if (job.task.m_state == DOWNLOADING) {
            // Only a running job becomes PAUSED. A finished or failed one keeps its state.
            job.task.m_state = PAUSED;
        }
        return 0;
    }

    @Implementation
    protected synchronized int remove(String uuid) {
        // The thread sees stopped and ends. A partial file is deleted, a complete one stays.
        Job job = jobs.remove(uuid);
        if (job == null) {
            return -1;
        }
        job.stopped = true;
        return 0;
    }

    @Implementation
    protected synchronized Task query(String uuid) {
        Job job = jobs.get(uuid);
        return job == null ? null : job.task;
    }

    @Implementation
    protected synchronized int setBookPriority(String uuid, int priority) {
        Job job = jobs.get(uuid);
        if (job == null) {
            return -1;
        }
        // Clamped to 1..10. For example, 15 becomes 10 and 0 becomes 1.
        job.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        return 0;
    }

    @Implementation
    protected synchronized boolean isBookFailed(String uuid) {
        Job job = jobs.get(uuid);
        // Unknown ids count as failed, so the engine starts their download.
        return job == null || job.task.m_state == FAILED;
    }

    @Implementation
    protected synchronized int setFilePriority(String uuid, String fileName, int priority) {
        Job job = jobs.get(uuid);
        // Only the job's own file can take a priority. Any other name returns -1.
        return job != null && job.file.getName().equals(fileName) ? setBookPriority(uuid, priority) : -1;
    }

    @Implementation
    protected synchronized boolean isFileReady(String uuid, String fileName) {
        Job job = jobs.get(uuid);
        // Any existing file under the job's root counts as ready, not only the job's own file.
        return job != null && new File(job.file.getParentFile(), fileName).isFile();
    }

    @Implementation
    protected int registerCallback() {
        reporting = true;
        return 0;
    }

    @Implementation
    protected int unregisterCallback() {
        reporting = false;
        return 0;
    }
}
