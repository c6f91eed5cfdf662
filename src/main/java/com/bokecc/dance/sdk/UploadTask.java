package com.bokecc.dance.sdk;

import java.io.File;

/**
 * One video the user is uploading: its upload id and the local video file.
 */
public class UploadTask {

    private final String uploadId;
    private final File video;

    public UploadTask(String uploadId, File video) {
        this.uploadId = uploadId;
        this.video = video;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * The local file being uploaded; null when the task no longer has one.
     */
    public File getVideo() {
        return video;
    }
}
