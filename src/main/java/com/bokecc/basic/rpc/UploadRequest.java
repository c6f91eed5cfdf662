/*
 * Wraps a local file for upload and streams it as an OkHttp RequestBody, calling the listener with
 * the running byte total. The path is taken from the URI once, in the constructor. The length and
 * name are read from the file each time they are asked for, so they reflect the file as it is when
 * the request is sent.
 */
package com.bokecc.basic.rpc;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 一次文件上传：要传的本地文件（file:// 地址）和上传进度的回调。由 RpcClient.createUploadRequest 建，RpcClient.upload 发出。
 */
public class UploadRequest {

    public interface DownloadProgressListener {
        /** 已写出的字节数 */
        void onProgress(long transferedBytes);
    }

    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final File file;
    private final DownloadProgressListener listener;

    public UploadRequest(String uri, DownloadProgressListener listener) {
        this.file = new File(Uri.parse(uri).getPath());
        this.listener = listener;
    }

    public long getContentLength() {
        return file.length();
    }

    String getFileName() {
        return file.getName();
    }

    /** 文件内容，写出时报告进度 */
    RequestBody body() {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return FILE_TYPE;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(file);
                try {
                    long written = 0;
                    long read;
                    // Each pass reads up to 8192 bytes into the sink's buffer and flushes them
                    // before reporting. A 20000-byte file typically reports 8192, 16384 and then
                    // 20000, though a read may return fewer bytes.
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        written += read;
                        if (listener != null) {
                            listener.onProgress(written);
                        }
                    }
                } finally {
                    // Runs even when the sink throws partway through the upload, so the file is
                    // always released.
                    source.close();
                }
            }
        };
    }
}
