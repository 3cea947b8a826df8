/*
 * A plain holder for one FeedbackListOut or FeedbackListIn row, filled by the feedback DAOs column
 * by column.
 */
package com.magnitudegold.data;

import java.util.ArrayList;

/**
 * One feedback row, OUT or IN, with the sections and IN rows of an OUT report.
 */
public class OutDataModel {
    public int id;
    public int reportId;
    public int activityId;
    public String answerStatus;
    public int appUserId;
    public String captureDate;
    public String childId;
    public String contactDetails;
    public String contactGropName;
    public int contactMasterId;
    public String displayText;
    public int establishmentId;
    public String establishmentName;
    public int feedbackSubmitted;
    public String formType;
    public boolean IsActioned;
    public boolean IsDisable;
    public boolean IsOut;
    public boolean IsOutStanding;
    public boolean IsRecursion;
    public boolean IsResend;
    public boolean IsTransfered;
    public boolean IsFlag;
    public String latitude;
    public String longitude;
    public String mobiLink;
    public float PI;
    public int rowNum;
    public int seenClientAnswerMasterId;
    public String smileType;
    public int unreadAction;
    public String userName;
    public String updatedOn;
    public int statusId;
    public String statusName;
    public String statusImage;
    public String statusTime;
    public String statusCounter;
    /**
     * Read from the StatusInital column.
     */
    public String statusInitalTime;
    public String lastChat;
    public String lastChatBy;
    public int timeOffSet;
    /**
     * These four have columns in the feedback tables, but FeedbackInDao.readModel does not set
     * them.
     */
    public boolean isRowExpanded;
    public boolean isLastInTypeRow;
    public boolean isFirstInTypeRow;
    public boolean isInWithinOut;
    public String transferTo;
    public String transferFrom;
    public String contactData;
    public int totalFailed;
    /**
     * Saved to the Section table under the report; saving the report again with an empty list
     * leaves its earlier sections in place.
     */
    public ArrayList<SectionModel> sectionList;
    /**
     * When set, FeedbackOutDao.saveModel saves these IN rows in place of INForm.
     */
    public ArrayList<OutDataModel> IN;
    /**
     * The report's IN rows, each pointing back through seenClientAnswerMasterId; reading a report
     * fills it again.
     */
    public ArrayList<OutDataModel> INForm;
}
