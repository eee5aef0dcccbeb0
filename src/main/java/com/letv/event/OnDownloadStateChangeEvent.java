/*
 * Immutable event pairing a resource id with its DownloadState; both values are fixed in the
 * constructor and only read afterwards.
 */
package com.letv.event;

public class OnDownloadStateChangeEvent {

    private final int resourceId;
    private final DownloadState State;

    public OnDownloadStateChangeEvent(int rid, DownloadState state) {

        this.resourceId = rid;
        this.State = state;
    }

    public int getResourceId() {
        return resourceId;
    }

    public DownloadState getDownloadState() {
        return State;
    }
}
