/*
 * Resumable single-file download. The constructor measures any partly written target file and
 * reads the full size from a response header. start authenticates, chooses between resuming and
 * restarting, and hands an HttpDownloader this object as its callback. Chunks are appended through
 * an OffsetFileWriter opened at the resume offset, and progress and the resume point are persisted
 * to DownloadStateStore at most about twice a second. On finish the file is closed, and an
 * attached listener's decompression task is run, with start, success, cancel or error reported to
 * that task's listener. onException marks the task stopped, so a later onStop neither notifies nor
 * saves.
 */
package app.buffers;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.mapcore.util.by;
import com.amap.api.mapcore.util.gi;
import com.amap.api.mapcore.util.ir;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import app.text.TextHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public final class TileDownloadTask implements BaseDownloader.Callback {
    public DownloadStateStore storage;
    public DownloadTaskInfo taskConfig;
    public Context context;
    public by progressCallback;
    /**
     * Time of the last report that passed the 500 ms throttle; its starting value of 0 lets the
     * first report through.
     */
    public long lastReportTime;
    /**
     * Set only by onException; it makes onStop return early.
     */
    public boolean stopped;
    public OffsetFileWriter tempFile;
    public CompleteListener listener;
    public HttpDownloader downloader;
    public String downloadUrl;
    public long downloadedBytes;
    /**
     * Size read from the response header, or -1 when the header is absent. Progress is passed to
     * the callback only while this is positive.
     */
    public long serverFileSize;
    /**
     * End offset given to HttpDownloader. It stays 0 when the size cannot be read.
     */
    public long totalBytes;
    /**
     * True when the target file is missing or, in start, shorter than 10 bytes. It forces a new
     * size query and a download from offset 0.
     */
    public boolean needsFreshStart;

    /**
     * taskConfig must be non-null, because its directory and fileName locate the target file. With
     * no file, the counters stay 0 and no network call is made. With a file, its length becomes
     * the resume offset and the server size is fetched now; an IOException is reported as by.a_2.c
     * and leaves totalBytes at 0.
     */
    public TileDownloadTask(DownloadTaskInfo taskConfig, String downloadUrl, Context context, by progressCallback) throws IOException {
        this.storage = DownloadStateStore.getInstance(context.getApplicationContext());
        this.taskConfig = null;
        this.downloadedBytes = 0;
        this.totalBytes = 0;
        this.needsFreshStart = true;
        this.lastReportTime = 0L;
        this.stopped = false;
        this.taskConfig = taskConfig;
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.progressCallback = progressCallback;
        boolean fileExists = new File(this.taskConfig.directory + File.separator + this.taskConfig.fileName).exists();
        this.needsFreshStart = !fileExists;
        if (!fileExists) {
            this.downloadedBytes = 0L;
            this.totalBytes = 0L;
            return;
        }
        this.downloadedBytes = new File(this.taskConfig.directory + File.separator + this.taskConfig.fileName).length();
        try {
            this.serverFileSize = this.readRemoteFileSize();
            this.totalBytes = this.serverFileSize;
        } catch (IOException e) {
            if (this.progressCallback != null) {
                this.progressCallback.o(by.a_2.c);
            }
        }
    }

    public final void start() {
        try {
            if(MapUtils.isNetworkAvailable(this.context)) {
                // Makes up to three authentication attempts and stops at the first true result. An
                // exception in one attempt is logged, and the next attempt still runs.
                if(AuthManager.authState != 1) {
                    for(int i = 0; i < 3; ++i) {
                        try {
                            if(AuthManager.authenticate(this.context, MapUtils.getSdkInfo())) {
                                break;
                            }
                        } catch (Throwable throwable) {
                            CrashLogger.log(throwable, TextHelper.decode(""), TextHelper.decode(""));
                            throwable.printStackTrace();
                        }
                    }
                }

                if(AuthManager.authState != 1) {
                    if(this.progressCallback != null) {
                        this.progressCallback.o(by.a_2.a);
                    }
                    return;
                }

                File file = new File(this.taskConfig.directory + File.separator + this.taskConfig.fileName);
                // A file under 10 bytes is not used as a resume point and is downloaded again from
                // the start. A missing file has length 0, so it falls here too.
                if(file.length() < 10L) {
                    this.needsFreshStart = true;
                }

                if(this.needsFreshStart) {
                    this.serverFileSize = this.readRemoteFileSize();
                    // The queried size replaces totalBytes only when it is neither -1 nor -2;
                    // otherwise the earlier total is kept.
                    if(this.serverFileSize != -1L && this.serverFileSize != -2L) {
                        this.totalBytes = this.serverFileSize;
                    }
                    this.downloadedBytes = 0L;
                }

                if(this.progressCallback != null) {
                    this.progressCallback.i();
                }

                // When nothing is left, onFinish runs at once on this thread. For example, a fresh
                // start whose size header is missing keeps totalBytes at 0, so 0 >= 0 and onFinish
                // runs with no download at all.
                if(this.downloadedBytes >= this.totalBytes) {
                    this.onFinish();
                } else {
                    ir request = new TileFileRequest(this.downloadUrl);
                    request.setConnectionTimeout(30000);
                    request.setSoTimeout(30000);
                    // The download range runs from the resume offset to totalBytes, and the writer
                    // opens at the same offset so new bytes follow the existing data. The last
                    // argument is true when the map protocol setting is 2.
                    this.downloader = new HttpDownloader(request, this.downloadedBytes, this.totalBytes, MapsInitializer.getProtocol() == 2);
                    this.tempFile = new OffsetFileWriter(this.taskConfig.directory + File.separator + this.taskConfig.fileName, this.downloadedBytes);
                    this.downloader.start(this);
                }
            } else {
                if(this.progressCallback != null) {
                    this.progressCallback.o(by.a_2.b);
                }
            }
        } catch (AMapException e) {
            CrashLogger.log(e, TextHelper.decode(""), TextHelper.decode(""));
            if(this.progressCallback != null) {
                this.progressCallback.o(by.a_2.a);
            }
        } catch (IOException e) {
            if(this.progressCallback != null) {
                this.progressCallback.o(by.a_2.c);
            }
        }

    }

    @Override
    public final void onDownload(byte[] bytes, long downloaded) {
        try {
            OffsetFileWriter writer = tempFile;
            // Writes are serialised on the writer, and each chunk goes to the file's current
            // position, which advances with every write.
            synchronized (writer) {
                writer.file.write(bytes);
            }
        } catch (IOException e) {
            // On a failed write, the error is reported and the download stopped, and the method
            // returns before downloadedBytes changes. The count therefore stays at its value after
            // the last successful write.
            e.printStackTrace();
            CrashLogger.log(e, TextHelper.decode(""), TextHelper.decode(""));
            if (progressCallback != null) {
                progressCallback.o(by.a_2.c);
            }
            if (downloader != null) {
                downloader.stop();
                return;
            }
            return;
        }

        // The value from the downloader replaces the count rather than being added to it.
        downloadedBytes = downloaded;

        reportProgress();
    }

    @Override
    public final void onException(Throwable th) {
        // Set first, so that any later onStop returns early without notifying or saving.
        stopped = true;
        if (downloader != null) {
            downloader.stop();
        }
        if (progressCallback != null) {
            progressCallback.o(by.a_2.b);
        }
        if (tempFile != null) {
            OffsetFileWriter writer = tempFile;
            RandomAccessFile file = writer.file;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Nulling the handle keeps onFinish or another onException from closing the file
                // again.
                writer.file = null;
            }
        }
    }

    @Override
    public final void onFinish() {
        // This report is subject to the 500 ms throttle, so it is skipped if the previous report
        // was under 500 ms ago.
        reportProgress();
        if (progressCallback != null) {
            progressCallback.j();
        }
        if (tempFile != null) {
            OffsetFileWriter writer = tempFile;
            RandomAccessFile file = writer.file;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writer.file = null;
            }
        }
        if (listener != null) {
            // An attached listener must be an OfflineDownloadListener, because it is cast to reach
            // the decompressor.
            Decompressor decompressor = ((OfflineDownloadListener) listener).decompressor;
            if (decompressor != null) {
                Decompressor.Task task = decompressor.task;
                if (task != null) {
                    DecompressListener decompressListener = task.listener;
                    if (decompressListener != null) {
                        decompressListener.onStart();
                    }
                    String sourcePath = task.sourcePath;
                    String targetDir = task.targetDir;
                    // On each failure path, onCancel is chosen when the task's control is flagged
                    // cancelled and onError otherwise. onSuccess receives task.totalSize only when
                    // decompress returns without throwing and no cancel is flagged.
                    if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetDir)) {
                        File source = new File(sourcePath);
                        if (!source.exists()) {
                            if (task.control.cancelled) {
                                if (decompressListener != null) {
                                    decompressListener.onCancel();
                                }
                            } else if (decompressListener != null) {
                                decompressListener.onError();
                            }
                        } else {
                            File target = new File(targetDir);
                            if (!target.exists()) {
                                target.mkdirs();
                            }
                            Decompressor.ListenerAdapter adapter = new Decompressor.ListenerAdapter(decompressListener);
                            try {
                                if (task.control.cancelled && decompressListener != null) {
                                    decompressListener.onCancel();
                                }
                                Decompressor.decompress(source, target, adapter, task);
                                if (task.control.cancelled) {
                                    if (decompressListener != null) {
                                        decompressListener.onCancel();
                                    }
                                } else if (decompressListener != null) {
                                    decompressListener.onSuccess(task.totalSize);
                                }
                            } catch (Throwable th) {
                                if (task.control.cancelled) {
                                    if (decompressListener != null) {
                                        decompressListener.onCancel();
                                    }
                                } else if (decompressListener != null) {
                                    decompressListener.onError();
                                }
                            }
                        }
                    } else if (task.control.cancelled) {
                        if (decompressListener != null) {
                            decompressListener.onCancel();
                        }
                    } else if (decompressListener != null) {
                        decompressListener.onError();
                    }
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // A stop that follows onException has already been reported. Any other stop notifies the
        // callback and saves the resume point.
        if (stopped) {
            return;
        }
        if (progressCallback != null) {
            progressCallback.k();
        }
        saveState();
    }

    public final long readRemoteFileSize() throws IOException {

        long fileSize = -1;
        DownloadTaskInfo config = taskConfig;
        Map<String, String> map = null;
        try {
            HttpHelper.setEnabled(true);
            // Queries config.url, which is separate from the downloadUrl used for the body. A gi
            // failure is rethrown as IOException.
            map = HttpHelper.getHeaders(new DownloadRequest(config.url), MapsInitializer.getProtocol() == 2);
        } catch (gi e) {
            e.printStackTrace();
            throw new IOException(e);
        }
        // The file size is read from the matching response header
        String headerName = TextHelper.decode("");
        if (map != null) {
            for (String header : map.keySet()) {
                // Header names match case-insensitively, and the last matching header wins.
                // parseInt throws NumberFormatException, an unchecked exception, for a non-numeric
                // value or one above Integer.MAX_VALUE.
                if (headerName.equalsIgnoreCase(header)) {
                    fileSize = Integer.parseInt(map.get(header));
                }
            }
        }
        return fileSize;
    }

    public final void reportProgress() {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttles reports to more than 500 ms apart. With calls at 1000, 1300 and 1600 ms after
        // a report at 500, the 1000 call passes, 1300 is skipped because only 300 ms have passed,
        // and 1600 passes. Each passing call also saves state, even when the size is unknown.
        if (taskConfig != null && currentTimeMillis - lastReportTime > 500) {
            saveState();
            lastReportTime = currentTimeMillis;
            long endOffset = downloadedBytes;
            if (serverFileSize > 0 && progressCallback != null) {
                long fileSize = serverFileSize;
                progressCallback.a(fileSize, endOffset);
                // Stamped again after the callback, so time spent inside it counts toward the next
                // 500 ms gap.
                lastReportTime = System.currentTimeMillis();
            }
        }
    }

    public final void saveState() {
        DownloadStateStore store = this.storage;
        DownloadTaskInfo config = this.taskConfig;
        String name = config.name;
        int type = config.type;
        long endOffset = this.serverFileSize;
        long bp = this.downloadedBytes;
        long size = this.totalBytes;
        // Only the first element of each array goes into the record: downloadedBytes as the
        // current position and totalBytes as the end.
        long[] currentPos = {bp, 0, 0, 0, 0};
        long[] endPos = {size, 0, 0, 0, 0};
        // Readiness is checked once without the lock, then again while holding it. The save, keyed
        // by the task name, happens only if the store is still ready under the lock.
        if (store.isReady()) {
            synchronized (store) {
                if (store.isReady()) {
                    DownloadRecord record = new DownloadRecord(name, endOffset, type, currentPos[0], endPos[0]);
                    String key = DownloadRecord.keyFor(name);
                    DownloadStateStore.database.save(record, key);
                }
            }
        }
    }

    /**
     * Marker interface; onFinish casts any attached listener to OfflineDownloadListener.
     */
    public interface CompleteListener {}

    public static final class DownloadRequest extends SimpleRequest {
        public final String url;

        public DownloadRequest(String url) {
            this.url = url;
        }

        /**
         * IPv6 is off, both URL getters return the same address, and getRequestHead supplies no
         * header map.
         */
        @Override
        public final boolean isSupportIPV6() {
            return false;
        }

        @Override
        public final Map<String, String> getRequestHead() {
            return null;
        }

        @Override
        public final String getIPV6URL() {
            return this.url;
        }

        @Override
        public final String getURL() {
            return this.url;
        }
    }
}
