package com.garrotor.advert.internal.action;

/**
 * One progress report of a download: sizes in bytes (-1 when unknown), the file and its host.
 */
public class DownloadProgress {
    private final double total;
    private final double downloaded;
    private final String domain;
    private final String filename;

    public DownloadProgress(double total, double downloaded, String domain, String filename) {
        this.total = total;
        this.downloaded = downloaded;
        this.domain = domain;
        this.filename = filename;
    }

    public double getTotal() {
        return total;
    }

    public double getDownloaded() {
        return downloaded;
    }

    /** The file name, shown as the title. */
    public String getTitle() {
        return filename;
    }

    /** The host the file comes from. */
    public String getText() {
        return domain;
    }
}
