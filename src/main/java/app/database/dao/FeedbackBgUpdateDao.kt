/*
 * save writes one FeedbackBgUpdate row per report id, holding its outstanding, actioned,
 * transferred, answer and status values. updateField changes one column of that row. all returns
 * every row, with the status time converted from AppConstants.inputDateFormat to outputDateFormat.
 * All three reach MagnitudeGoldApp.database through !!, so it must be set before any call.
 */
package app.database.dao

import android.content.ContentValues
import android.util.Log

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.OutDataModel

import app.database.utils.AppConstants
import app.database.utils.DbUtil

import java.util.ArrayList

object FeedbackBgUpdateDao {
    @JvmStatic
    fun save(model: OutDataModel) {
        val db = MagnitudeGoldApp.database
        db!!.beginTransaction()
        val cv = ContentValues()
        cv.put("ReportId", model.reportId)
        cv.put("IsOutStanding", model.IsOutStanding)
        cv.put("IsActioned", model.IsActioned)
        cv.put("IsTransferred", model.IsTransfered)
        cv.put("AnswerStatus", model.answerStatus)
        cv.put("StatusId", model.statusId)
        cv.put("StatusChangeTime", model.statusTime)
        // The existence check on ReportId decides between update and insert. Calling save twice
        // for report 42 therefore leaves one row, updated the second time.
        val isDataAvailable: Boolean =
            DbUtil.isDataAvailable("FeedbackBgUpdate", "ReportId", model.reportId.toString())
        if (isDataAvailable) {
            db!!.update("FeedbackBgUpdate", cv,
                "ReportId" + "=" + model.reportId, null)
        } else {
            // UnreadAction is written only when the row is first inserted, so later saves keep the
            // stored UnreadAction value.
            cv.put("UnreadAction", model.unreadAction)
            db!!.insert("FeedbackBgUpdate", null, cv)
        }
        db!!.setTransactionSuccessful()
        db!!.endTransaction()
    }

    /**
     * this method used for get all rows from FeedbackBgUpdate table
     *
     * @return Arrays list
     */
    @get:JvmStatic
    val all: ArrayList<OutDataModel?>
        get() {
            val db = MagnitudeGoldApp.database
            var arrOutstandingDataList: ArrayList<OutDataModel?> = ArrayList<OutDataModel?>()
            val strQuery = "Select * from " + "FeedbackBgUpdate"
            val cursor = db!!.rawQuery(strQuery, null)
            // The list is empty, not null, when the table has no rows.
            if (cursor != null && cursor.moveToFirst()) {
                arrOutstandingDataList = ArrayList<OutDataModel?>()
                do {
                    val model = OutDataModel()
                    model.id=cursor.getInt(cursor.getColumnIndex("Id"))
                    model.reportId=(cursor.getInt(cursor.getColumnIndex("ReportId")))
                    model.IsOutStanding=(cursor.getInt(cursor.getColumnIndex("IsOutStanding")) > 0)
                    model.IsActioned=(cursor.getInt(cursor.getColumnIndex("IsActioned")) > 0)
                    model.IsTransfered=(cursor.getInt(cursor.getColumnIndex("IsTransferred")) > 0)
                    model.answerStatus=(cursor.getString(cursor.getColumnIndex("AnswerStatus")))
                    model.unreadAction=(cursor.getInt(cursor.getColumnIndex("UnreadAction")))
                    model.statusId=(cursor.getInt(cursor.getColumnIndex("StatusId")))
                    val statusTime:String? = cursor.getString(cursor.getColumnIndex("StatusChangeTime"))
                    // A null or empty StatusChangeTime is left unconverted, so the model keeps its
                    // default statusTime. Otherwise DbUtil.convertDateFormat reformats the stored
                    // text.
                    if (statusTime!= null && statusTime.length != 0)
                    {
                        model.statusTime=(cursor.getString(cursor.getColumnIndex("StatusChangeTime")))
                        model.statusTime=(DbUtil.convertDateFormat(AppConstants.inputDateFormat, AppConstants.outputDateFormat, model.statusTime))
                    }
                    arrOutstandingDataList.add(model)
                } while (cursor.moveToNext())
            }
            cursor?.close()
            return arrOutstandingDataList
        }

    @JvmStatic
    fun updateField(fieldName: String, obj: Any, reportId: Int) {
        val db = MagnitudeGoldApp.database
        val strQuery: String
        val bindArgs: Array<Any>
        // The column name is matched without regard to case, so "answerstatus" also takes the text
        // path. fieldName itself is placed into the SQL text and must name a FeedbackBgUpdate
        // column.
        if (fieldName.equals("AnswerStatus", ignoreCase = true)) {
            val answerText = obj as String
            // the answer text is bound as an argument so quotes in it keep the query valid
            strQuery = "update " + "FeedbackBgUpdate" +
                    " set " + fieldName + "=?" +
                    " where " + "ReportId" + "=" + reportId
            bindArgs = arrayOf<Any>(answerText)
        } else {
            // Every other field expects an Int, and any other type makes this cast throw
            // ClassCastException. For updateField("StatusId", 3, 42) the statement is "update
            // FeedbackBgUpdate set StatusId=3  where ReportId=42".
            val fieldValue = obj as Int
            strQuery = "update " + "FeedbackBgUpdate" +
                    " set " + fieldName + "=" + fieldValue +
                    "  where " + "ReportId" + "=" + reportId
            bindArgs = arrayOf<Any>()
        }
        Log.i("Query", strQuery)

        // The statement runs at once with no transaction opened here. bindArgs is empty on the
        // integer path.
        db!!.execSQL(strQuery, bindArgs)
    }
}
