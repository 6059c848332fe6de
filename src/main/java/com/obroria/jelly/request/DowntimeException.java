package com.obroria.jelly.request;

/**
 * Thrown when the downtime service reports that the server is down; carries the notice to show.
 */
public class DowntimeException extends Exception {

    private final DowntimeData downtimeData;

    public DowntimeException(DowntimeData downtimeData) {
        super(downtimeData != null ? downtimeData.title : (String) null);
        this.downtimeData = downtimeData;
    }

    public DowntimeData getDowntimeData() {
        return downtimeData;
    }
}
