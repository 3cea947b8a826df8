/*
 * AND and OR hold the AND1 and OR1 columns; OR stays null when the row has none.
 */
package com.magnitudegold.data;

/**
 * One row of the Condition table: the AND and OR texts of a question's condition.
 */
public class ConditionModel {
    public int id;
    public String AND;
    public String OR;
    public int formTypeId;
    public int groupId;
    public int seenclientId;
}
