/*
 * Stores and reads rows of the FeedbackListOut table through one shared database handle. The save
 * methods turn each OutDataModel into ContentValues with toContentValues, update the row that
 * already has the same ReportId or insert a new one, and hand nested IN models to FeedbackInDao
 * and sections to SectionDao. The query methods select rows by ActivityId, newest ReportId first,
 * and build each model with readModel. readModel also loads the row's sections and the
 * FeedbackListIn rows that point back at it. Every method dereferences database with !!, so it
 * must be set before any call.
 */
package app.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.util.Log

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.OutDataModel

import app.database.utils.DbUtil
import app.database.utils.AppConstants

import java.util.ArrayList

object FeedbackOutDao {
    @JvmField
    var database = MagnitudeGoldApp.database

    @JvmStatic
    fun saveModels(arrListModel: ArrayList<OutDataModel>) {

        // The whole batch runs in one transaction, so every row, section and IN form written below
        // is committed together at setTransactionSuccessful/endTransaction. A model that throws
        // part way rolls the whole batch back.
        database!!.beginTransaction()
        // The finally block makes endTransaction run even when a model throws. Commit then depends
        // only on whether setTransactionSuccessful was reached.
        try {
            for (model in arrListModel) {
                val values = toContentValues(model)

                // The row is matched on ReportId. For example, a model with reportId 42 that
                // DbUtil reports as present becomes an update with the clause ReportId=42.
                // Otherwise it is inserted as a new row.
                if (DbUtil.isDataAvailable("FeedbackListOut", "ReportId", model.reportId.toString())) {
                    database!!.update("FeedbackListOut", values, "ReportId=" + model.reportId, null)
                } else {
                    database!!.insert("FeedbackListOut", null, values)
                    // Sections are written only when the row is newly inserted, so an update
                    // leaves the stored sections as they were. A null sectionList throws at the !!
                    // and ends the transaction without success.
                    if (model.sectionList!!.size > 0) {
                        SectionDao.saveSections(model.sectionList, model.reportId)
                    }
                }

                // The IN forms are saved on both the insert path and the update path. A null
                // INForm throws at the !!, just as a null sectionList does.
                if (model.INForm!!.size > 0) {
                    FeedbackInDao.saveModels(model.INForm!!)
                }
            }

            // This is reached only after every model in the list is processed without an
            // exception.
            database!!.setTransactionSuccessful()
        } finally {
            database!!.endTransaction()
        }

    }

    /**
     * Upserts a single model. Unlike saveModels, it writes no sections, and it prefers the IN list
     * over INForm.
     */
    @JvmStatic
    fun saveModel(model: OutDataModel) {

        database!!.beginTransaction()
        // The transaction is opened before the values are built. setTransactionSuccessful and
        // endTransaction are called at the very end, in that order.
        val values = toContentValues(model)

        if (DbUtil.isDataAvailable("FeedbackListOut", "ReportId", model.reportId.toString())) {
            database!!.update("FeedbackListOut", values, "ReportId=" + model.reportId, null)
        } else {
            database!!.insert("FeedbackListOut", null, values)
        }

        // IN takes precedence, and INForm is used only when IN is null or empty. When both are
        // empty, no IN rows are saved.
        if (!model.IN.isNullOrEmpty()) {
            FeedbackInDao.saveModels(model.IN!!)
        } else if (!model.INForm.isNullOrEmpty()) {
            FeedbackInDao.saveModels(model.INForm!!)
        }

        database!!.setTransactionSuccessful()
        database!!.endTransaction()

    }


    @JvmStatic
    fun getByActivity(pActivityId: Int): ArrayList<OutDataModel> {
        // The method never returns null. It returns an empty list when no row matches.
        var list: ArrayList<OutDataModel> = ArrayList()
        // With pActivityId 7, the query text is "Select * from FeedbackListOut where ActivityId=7
        // order by ReportId DESC".
        val strQuery = "Select * from " + "FeedbackListOut" + " where " + "ActivityId" + "=" + pActivityId + " order by " + "ReportId" + " DESC"
        Log.i("Tbl_FeedbackListOut", strQuery)
        val cursor = database!!.rawQuery(strQuery, null)

        if (cursor != null) {
            // moveToFirst returns false for an empty result, so the loop is skipped and the empty
            // list is returned.
            if (cursor.moveToFirst()) {
                try {
                    list = ArrayList()
                    do {
                        list.add(readModel(cursor))
                    } while (cursor.moveToNext())
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

            }
        }
        // The cursor is closed only after every row has been read into a model.
        cursor?.close()
        return list
    }


    @JvmStatic
    fun getUnresolved(pActivityId: Int): ArrayList<OutDataModel> {
        var list: ArrayList<OutDataModel> = ArrayList()
        // This adds an exact text match on AnswerStatus. With pActivityId 7, only rows whose
        // status is the literal 'Unresolved' come back, newest ReportId first.
        val strQuery = "Select * from " + "FeedbackListOut" + " where " + "ActivityId" + "=" + pActivityId + " and " + "AnswerStatus" + "= 'Unresolved' order by " + "ReportId" + " DESC"
        Log.i("Tbl_FeedbackListOut", strQuery)
        val cursor = database!!.rawQuery(strQuery, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    list = ArrayList()
                    do {
                        list.add(readModel(cursor))
                    } while (cursor.moveToNext())
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

            }
        }
        cursor?.close()
        return list
    }

    @JvmStatic
    fun readModel(cursor: Cursor): OutDataModel {
        var dataModel = OutDataModel()

        run {
            dataModel.activityId = cursor.getInt(cursor.getColumnIndex("ActivityId"))
            dataModel.answerStatus = cursor.getString(cursor.getColumnIndex("AnswerStatus"))
            dataModel.appUserId = cursor.getInt(cursor.getColumnIndex("AppUserId"))
            dataModel.captureDate = cursor.getString(cursor.getColumnIndex("CaptureDate"))
            // A null or empty ChildId both become "", so childId is never null after a read. For
            // example, a NULL column gives "", and "A1" stays "A1".
            dataModel.childId =
                if (cursor.getString(cursor.getColumnIndex("ChildId")) == null || cursor.getString(
                        cursor.getColumnIndex(
                            "ChildId"
                        )
                    ).isEmpty()
                ) "" else cursor.getString(
                    cursor.getColumnIndex("ChildId")
                )

            dataModel.contactDetails = cursor.getString(cursor.getColumnIndex("ContactDetails"))
            dataModel.contactGropName = cursor.getString(cursor.getColumnIndex("ContactGropName"))
            dataModel.contactMasterId = cursor.getInt(cursor.getColumnIndex("ContactMasterId"))
            dataModel.displayText = cursor.getString(cursor.getColumnIndex("DisplayText"))
            dataModel.establishmentId = cursor.getInt(cursor.getColumnIndex("EstablishmentId"))
            dataModel.establishmentName =
                cursor.getString(cursor.getColumnIndex("EstablishmentName"))
            dataModel.feedbackSubmitted =
                cursor.getInt(cursor.getColumnIndex("FeedbackSubmitted"))
            dataModel.formType = cursor.getString(cursor.getColumnIndex("FormType"))
            dataModel.id = cursor.getInt(cursor.getColumnIndex("Id"))
            // Flags are stored as integers, and any value above 0 reads as true. 0 or a negative
            // value reads as false.
            dataModel.IsActioned = cursor.getInt(cursor.getColumnIndex("IsActioned")) > 0
            dataModel.IsDisable = cursor.getInt(cursor.getColumnIndex("isDisable")) > 0
            dataModel.IsOut = cursor.getInt(cursor.getColumnIndex("IsOut")) > 0
            dataModel.IsOutStanding = cursor.getInt(cursor.getColumnIndex("IsOutStanding")) > 0
            dataModel.IsRecursion = cursor.getInt(cursor.getColumnIndex("IsRecursion")) > 0
            dataModel.IsResend = cursor.getInt(cursor.getColumnIndex("IsResend")) > 0
            dataModel.IsTransfered = cursor.getInt(cursor.getColumnIndex("IsTransferred")) > 0
            dataModel.latitude = cursor.getString(cursor.getColumnIndex("Latitude"))
            dataModel.longitude = cursor.getString(cursor.getColumnIndex("Longitude"))
            dataModel.mobiLink = cursor.getString(cursor.getColumnIndex("MobiLink"))
            dataModel.PI = cursor.getFloat(cursor.getColumnIndex("PI"))
            dataModel.reportId = cursor.getInt(cursor.getColumnIndex("ReportId"))
            dataModel.rowNum = cursor.getInt(cursor.getColumnIndex("RowNum"))
            dataModel.seenClientAnswerMasterId =
                cursor.getInt(cursor.getColumnIndex("SeenClientAnswerMasterId"))
            dataModel.smileType = cursor.getString(cursor.getColumnIndex("SmileType"))
            dataModel.unreadAction = cursor.getInt(cursor.getColumnIndex("UnreadAction"))
            dataModel.userName = cursor.getString(cursor.getColumnIndex("UserName"))

            dataModel.updatedOn = cursor.getString(cursor.getColumnIndex("UpdatedOn"))
            dataModel.statusId = cursor.getInt(cursor.getColumnIndex("StatusId"))
            dataModel.statusName = cursor.getString(cursor.getColumnIndex("StatusName"))
            dataModel.statusImage = cursor.getString(cursor.getColumnIndex("StatusImage"))
            dataModel.statusTime = cursor.getString(cursor.getColumnIndex("StatusTime"))
            dataModel.statusCounter = cursor.getString(cursor.getColumnIndex("StatusCounter"))
            dataModel.lastChat = cursor.getString(cursor.getColumnIndex("LastChat"))
            dataModel.lastChatBy = cursor.getString(cursor.getColumnIndex("LastChatBy"))
            dataModel.timeOffSet = cursor.getInt(cursor.getColumnIndex("TimeOffSet"))

            dataModel.IsFlag = cursor.getInt(cursor.getColumnIndex("IsFlag")) > 0
            dataModel.IsOutStanding = cursor.getInt(cursor.getColumnIndex("IsOutStanding")) > 0
            dataModel.IsRecursion = cursor.getInt(cursor.getColumnIndex("IsRecursion")) > 0
            dataModel.IsResend = cursor.getInt(cursor.getColumnIndex("IsResend")) > 0
            // These row-layout flags are read here, but toContentValues never writes them. Saving
            // a model therefore leaves these columns as the table already holds them.
            dataModel.isRowExpanded = cursor.getInt(cursor.getColumnIndex("isRowExpanded")) > 0
            dataModel.isLastInTypeRow = cursor.getInt(cursor.getColumnIndex("isLastInTypeRow")) > 0
            dataModel.isFirstInTypeRow = cursor.getInt(cursor.getColumnIndex("isFirstInTypeRow")) > 0
            dataModel.isInWithinOut = cursor.getInt(cursor.getColumnIndex("isInWithinOut")) > 0
            dataModel.transferTo = cursor.getString(cursor.getColumnIndex("TransferTo"))
            dataModel.transferFrom = cursor.getString(cursor.getColumnIndex("TransferFrom"))


            // The StatusInital column maps to the statusInitalTime property, and toContentValues
            // writes it back under the same column name.
            dataModel.statusInitalTime = cursor.getString(cursor.getColumnIndex("StatusInital"))
            dataModel.contactData = cursor.getString(cursor.getColumnIndex("ContactData"))

            // get section list of OUT
            dataModel.sectionList = SectionDao.getSections(dataModel.reportId)

            // get IN feedback by report id
            val activityId = dataModel.activityId
            // IN rows link to this OUT row when they have the same ActivityId and their
            // SeenClientAnswerMasterId equals this ReportId. For activity 7 and report 42, the
            // query is "...where ActivityId=7 and SeenClientAnswerMasterId=42". Reading N OUT rows
            // runs N section lookups plus N of these queries.
            val reportId = dataModel.reportId
            var inList: ArrayList<OutDataModel> = ArrayList()
            val inQuery = "Select * from " + "FeedbackListIn" + " where " + "ActivityId" + "=" + activityId + " and " + "SeenClientAnswerMasterId" + "=" + reportId
            Log.i("Tbl_FeedbackListIn", inQuery)
            // This uses FeedbackInDao's own database field, not the one held by this object.
            val inCursor = FeedbackInDao.database!!.rawQuery(inQuery, null)
            // Any exception while reading IN rows is printed, and the rows read so far are kept.
            // When there are no matches, INForm is set to an empty list rather than null.
            if (inCursor != null && inCursor.moveToFirst()) {
                try {
                    inList = ArrayList()
                    do {
                        inList.add(FeedbackInDao.readModel(inCursor))
                    } while (inCursor.moveToNext())
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            inCursor?.close()
            dataModel.INForm = inList

            // This reads the outer cursor, which the nested IN query did not move, so it still
            // refers to the same OUT row.
            dataModel.totalFailed = cursor.getInt(cursor.getColumnIndex("TotalNoOfFail"))

            return dataModel
        }
    }

    @JvmStatic
    fun toContentValues(model: OutDataModel): ContentValues {
        val values = ContentValues()

        values.put("ActivityId", model.activityId)
        values.put("StatusInital", model.statusInitalTime)
        values.put("AnswerStatus", model.answerStatus)
        values.put("AppUserId", model.appUserId)
        values.put("CaptureDate", model.captureDate)
        values.put("ChildId", model.childId)
        values.put("ContactDetails", model.contactDetails)
        values.put("ContactGropName", model.contactGropName)
        values.put("ContactMasterId", model.contactMasterId)
        values.put("DisplayText", model.displayText)
        values.put("EstablishmentId", model.establishmentId)
        values.put("EstablishmentName", model.establishmentName)
        values.put("FeedbackSubmitted", model.feedbackSubmitted)
        values.put("FormType", model.formType)
        values.put("IsActioned", if (model.IsActioned) AppConstants.FLAG_TRUE else 0)
        values.put("isDisable", if (model.IsDisable) AppConstants.FLAG_TRUE else 0)
        values.put("IsOut", if (model.IsOut) AppConstants.FLAG_TRUE else 0)
        values.put("IsOutStanding", if (model.IsOutStanding) AppConstants.FLAG_TRUE else 0)
        values.put("IsRecursion", if (model.IsRecursion) AppConstants.FLAG_TRUE else 0)
        values.put("IsResend", if (model.IsResend) AppConstants.FLAG_TRUE else 0)
        values.put("IsTransferred", if (model.IsTransfered) AppConstants.FLAG_TRUE else 0)
        values.put("Latitude", model.latitude)
        values.put("Longitude", model.longitude)
        values.put("MobiLink", model.mobiLink)
        values.put("PI", model.PI)
        // ReportId is the key the save methods use to decide between an update and an insert.
        values.put("ReportId", model.reportId)
        values.put("RowNum", model.rowNum)
        values.put("SeenClientAnswerMasterId", model.seenClientAnswerMasterId)
        values.put("SmileType", model.smileType)
        values.put("UnreadAction", model.unreadAction)
        values.put("UserName", model.userName)
        values.put("UpdatedOn", model.updatedOn)
        values.put("StatusId", model.statusId)
        values.put("StatusName", model.statusName)
        values.put("StatusImage", model.statusImage)
        values.put("StatusTime", model.statusTime)
        values.put("StatusCounter", model.statusCounter)
        values.put("LastChat", model.lastChat)
        values.put("LastChatBy", model.lastChatBy)
        values.put("TimeOffSet", model.timeOffSet)

        // ContentValues.put replaces any earlier value stored under the same key. As a result,
        // IsOutStanding, IsRecursion and IsResend end up holding the Boolean passed here, not the
        // integer flag put above.
        values.put("IsFlag", model.IsFlag)
        values.put("IsOutStanding", model.IsOutStanding)
        values.put("IsRecursion", model.IsRecursion)
        values.put("IsResend", model.IsResend)

        values.put("TransferTo", model.transferTo)
        values.put("TransferFrom", model.transferFrom)

        values.put("ContactData", model.contactData)

        // The TotalNoOfFail column is read back into totalFailed by readModel, after the nested IN
        // lookup.
        values.put("TotalNoOfFail", model.totalFailed)

        return values
    }
}
