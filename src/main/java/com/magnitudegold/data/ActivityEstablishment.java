/*
 * One establishment of an activity; defaultContactId and IsGroup pick the Contact row whose detail
 * fills contactDetail, and establishmentType is kept on its EstablishmentUser row.
 */
package com.magnitudegold.data;

/**
 * One establishment of an activity, as stored in the Establishment table.
 */
public class ActivityEstablishment {
    public int id;
    public int activityId;
    public int establishmentId;
    public String establishmentName;
    public boolean IsAllowToSendEmail;
    public boolean IsAllowToSendSMS;
    public int defaultContactId;
    public boolean IsGroup;
    public boolean statusIconEstablishment;
    public boolean feedbackOnce;
    public String dynamicSaveButtonText;
    public int timeOffSet;
    public boolean IsInitiatorAsRespondent;
    public boolean IsUsingDR;
    public String establishmentType;
    public String contactDetail;
}
