/*
 * Filled by EstablishmentUserActivity.loadUsers, with totalPages counted from every matching row,
 * not just this page.
 */
package com.magnitudegold.data;

import java.util.ArrayList;

/**
 * One page of users for the users screen and the number of pages there are.
 */
public class MainModel extends ResponseModel {
    public ArrayList<ActivityEstablishmentUser> users;
    public int totalPages;
}
