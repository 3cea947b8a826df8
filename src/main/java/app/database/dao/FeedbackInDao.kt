/*
 * Stores IN feedback rows in FeedbackListIn and reads them back into OutDataModel. It reuses
 * FeedbackOutDao.toContentValues, so both tables take the same columns. saveModels picks update or
 * insert for each row by asking DbUtil.isDataAvailable whether the ReportId is there, all in one
 * transaction. readModel maps only the row the cursor stands on, so the caller moves and closes
 * the cursor.
 */
package app.database.dao

import android.database.Cursor

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.OutDataModel

import app.database.utils.DbUtil

import java.util.ArrayList

/**
 * The IN twin of FeedbackOutDao: IN feedback rows in the FeedbackListIn table, with the same columns.
 */
object FeedbackInDao {
    /**
     * Set from MagnitudeGoldApp.database when this object is first used; a var, so tests and
     * callers can point it at the database that is open now.
     */
    @JvmField
    var database = MagnitudeGoldApp.database

    /** Upsert keyed on ReportId, all in one transaction. */
    @JvmStatic
    fun saveModels(arrListModel: ArrayList<OutDataModel>) {
        // The rows commit together at endTransaction, because setTransactionSuccessful is called
        // only after the loop has written every row.
        database!!.beginTransaction()
        for (model in arrListModel) {
            val values = FeedbackOutDao.toContentValues(model)
            // A report already present is updated in place, so saving it again does not add a
            // second row with the same ReportId.
            if (DbUtil.isDataAvailable("FeedbackListIn", "ReportId", model.reportId.toString())) {
                database!!.update("FeedbackListIn", values, "ReportId=?", arrayOf(model.reportId.toString()))
            } else {
                database!!.insert("FeedbackListIn", null, values)
            }
        }
        database!!.setTransactionSuccessful()
        database!!.endTransaction()
    }

    /** Reads back the columns that saveModels writes. */
    @JvmStatic
    fun readModel(cursor: Cursor): OutDataModel {
        // Columns are looked up by name, so the query may select them in any order; text gives
        // null for a NULL column.
        fun text(column: String): String? = cursor.getString(cursor.getColumnIndex(column))
        fun number(column: String): Int = cursor.getInt(cursor.getColumnIndex(column))
        // Flags are stored as integers, and any value above 0 reads as true: 1 gives true, 0 or a
        // negative number gives false.
        fun flag(column: String): Boolean = number(column) > 0

        val model = OutDataModel()
        model.id = number("Id")
        model.activityId = number("ActivityId")
        model.statusInitalTime = text("StatusInital")
        model.answerStatus = text("AnswerStatus")
        model.appUserId = number("AppUserId")
        model.captureDate = text("CaptureDate")
        model.childId = text("ChildId")
        model.contactDetails = text("ContactDetails")
        model.contactGropName = text("ContactGropName")
        model.contactMasterId = number("ContactMasterId")
        model.displayText = text("DisplayText")
        model.establishmentId = number("EstablishmentId")
        model.establishmentName = text("EstablishmentName")
        model.feedbackSubmitted = number("FeedbackSubmitted")
        model.formType = text("FormType")
        // Column names must match the table exactly, including isDisable in lower case and
        // IsTransferred against the field IsTransfered.
        model.IsActioned = flag("IsActioned")
        model.IsDisable = flag("isDisable")
        model.IsOut = flag("IsOut")
        model.IsOutStanding = flag("IsOutStanding")
        model.IsRecursion = flag("IsRecursion")
        model.IsResend = flag("IsResend")
        model.IsTransfered = flag("IsTransferred")
        model.latitude = text("Latitude")
        model.longitude = text("Longitude")
        model.mobiLink = text("MobiLink")
        // PI is a REAL column, read as a float.
        model.PI = cursor.getFloat(cursor.getColumnIndex("PI"))
        model.reportId = number("ReportId")
        model.rowNum = number("RowNum")
        model.seenClientAnswerMasterId = number("SeenClientAnswerMasterId")
        model.smileType = text("SmileType")
        model.unreadAction = number("UnreadAction")
        model.userName = text("UserName")
        model.updatedOn = text("UpdatedOn")
        model.statusId = number("StatusId")
        model.statusName = text("StatusName")
        model.statusImage = text("StatusImage")
        model.statusTime = text("StatusTime")
        model.statusCounter = text("StatusCounter")
        model.lastChat = text("LastChat")
        model.lastChatBy = text("LastChatBy")
        model.timeOffSet = number("TimeOffSet")
        model.IsFlag = flag("IsFlag")
        model.transferTo = text("TransferTo")
        model.transferFrom = text("TransferFrom")
        model.contactData = text("ContactData")
        model.totalFailed = number("TotalNoOfFail")
        return model
    }
}
