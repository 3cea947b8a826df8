/*
 * Stored by SectionDao as SectionId and SectionName under a ReportId.
 */
package com.magnitudegold.data;

/**
 * One section of an OUT report.
 */
public class SectionModel {
    public int id;
    public String name;
}
