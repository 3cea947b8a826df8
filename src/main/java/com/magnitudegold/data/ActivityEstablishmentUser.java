/*
 * A plain holder for one EstablishmentUser row; the users screen puts a row with userId 0 at the
 * top to stand for select all.
 */
package com.magnitudegold.data;

/**
 * One user of an establishment, as stored in the EstablishmentUser table; isChecked is its state on
 * the users screen.
 */
public class ActivityEstablishmentUser {
    public int establishmentId;
    public int userId;
    public String userName;
    public String name;
    public String establishmentType;
    public int supplierId;
    public String supplierName;
    public boolean IsAreaManager;
    public boolean isChecked;

    public String getName() {
        return name;
    }
}
