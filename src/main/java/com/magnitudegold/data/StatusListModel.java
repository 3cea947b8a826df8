/*
 * Serializable so a map of these can travel in an intent to the status filter screen, which reads
 * isChecked to build its result.
 */
package com.magnitudegold.data;

import java.io.Serializable;

/**
 * One status of the status filter screen. isEnable stays true until the status has been
 * pre-checked once or cleared by the user.
 */
public class StatusListModel implements Serializable {
    public int statusId;
    public String statusName;
    public String statusImage;
    public boolean isChecked;
    public boolean isEnable = true;

    public int getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatusImage() {
        return statusImage;
    }
}
