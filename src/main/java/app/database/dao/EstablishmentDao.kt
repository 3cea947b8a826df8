/*
 * Reads and writes the Establishment table, together with the EstablishmentUser rows that link an
 * establishment to a user and a type. saveAll is the write path: for each establishment it adds a
 * link row through EstablishmentUserDao and then inserts or updates the Establishment row, all in
 * one transaction. getByActivityId and getByActivityAndTypes read an activity's establishments
 * back sorted by name. The second keeps only establishments linked with the primary or secondary
 * type from AppConstants. getNamesByIds turns a comma separated id list into a comma separated
 * name list. The two list readers return null, not an empty list, when nothing matches.
 */
package app.database.dao

import android.content.ContentValues
import android.util.Log

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.ActivityEstablishment
import com.magnitudegold.data.ActivityEstablishmentUser

import app.database.utils.AppConstants
import app.database.utils.DbUtil

import java.util.ArrayList

/**
 * Dao class for handling Establishment object related queries.
 */
object EstablishmentDao {

    /**
     * Method to retrieve the comma separated names of the establishments whose Ids are given
     */
    @JvmStatic
    fun getNamesByIds(establishmentIds: String): String {

        val db = MagnitudeGoldApp.database
        var establishmentNames = ""

        // Splitting, trimming and dropping blanks turns an input such as "3, 7,,9" into the ids 3,
        // 7 and 9. Each id becomes one ? placeholder, so the query ends in (?,?,?) and the ids are
        // bound as arguments.
        val ids = establishmentIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val placeholders = ids.joinToString(",") { "?" }
        var strQuery = "SELECT * FROM Establishment where EstablishmentId in (" + placeholders + ") order by EstablishmentName ASC"
        Log.i("EstaNameFromSelectedIDs", strQuery)
        // With a null database the cursor is null and the method returns an empty string.
        val cursor = db?.rawQuery(strQuery, ids.toTypedArray())

        if (cursor != null && cursor.moveToFirst()) {

            do {
                // Names arrive sorted ascending and each gets a trailing comma, so matches Alpha
                // and Beta build "Alpha,Beta,". An id given twice still matches its row only once.
                establishmentNames = establishmentNames + cursor.getString(cursor.getColumnIndex("EstablishmentName")) + ','
            } while (cursor.moveToNext())
        }
        cursor?.close()
        // Only the one trailing comma is removed, giving "Alpha,Beta". With no match the result
        // stays empty.
        if (establishmentNames.endsWith(","))
            establishmentNames = DbUtil.removeLastChar(establishmentNames).toString()
        return establishmentNames
    }

    /**
     * this method used for get establishments of an activity whose user establishment type is one of the listed types
     *
     * @return Arrays list
     */
    @JvmStatic
    fun getByActivityAndTypes(activityId: Int): ArrayList<ActivityEstablishment>? {
        val db = MagnitudeGoldApp.database
        var establishments: ArrayList<ActivityEstablishment>? = null

        // The join keeps an establishment only if some EstablishmentUser row for it has one of the
        // two AppConstants types. group by e.EstablishmentId makes an establishment with several
        // such rows appear once. The types come from constants, not from a parameter.
        val strQuery = ("SELECT e.* FROM Establishment e,EstablishmentUser"
                + " es where e.EstablishmentId=es.EstablishmentId and e.ActivityId=" + activityId + "  and es.EstablishmentType  in ('" + AppConstants.primaryEstablishmentType + "','"
                + AppConstants.secondaryEstablishmentType
                + "') group by e.EstablishmentId order by e.EstablishmentName")
        Log.i("EstablishemnttypeWise", strQuery)
        val cursor = db?.rawQuery(strQuery, null)
        // No matching row, or a null database, leaves the result null rather than an empty list.
        if (cursor != null && cursor!!.moveToFirst()) {
            establishments = ArrayList()

            do {
                val model = ActivityEstablishment()
                model.id = cursor!!.getInt(cursor.getColumnIndex("Id"))
                model.activityId = cursor.getInt(cursor.getColumnIndex("ActivityId"))
                model.establishmentId = cursor.getInt(cursor.getColumnIndex("EstablishmentId"))
                model.establishmentName = cursor.getString(cursor.getColumnIndex("EstablishmentName"))
                // The stored integer becomes a Boolean by "> 0", so zero or a negative value reads
                // as false.
                model.IsAllowToSendEmail = cursor.getInt(cursor.getColumnIndex("IsAllowToSendEmail")) > 0
                model.IsAllowToSendSMS = cursor.getInt(cursor.getColumnIndex("IsAllowToSendSMS")) > 0
                // Unlike getByActivityId, this reader does not resolve contactDetail from the
                // contact id.
                model.defaultContactId = cursor.getInt(cursor.getColumnIndex("ContactId"))
                model.IsGroup = cursor.getInt(cursor.getColumnIndex("IsGroup")) > 0
                model.statusIconEstablishment = cursor.getInt(cursor.getColumnIndex("StatusIconEstablishment")) > 0
                model.feedbackOnce = cursor.getInt(cursor.getColumnIndex("FeedbackOnce")) > 0
                model.dynamicSaveButtonText = cursor.getString(cursor.getColumnIndex("DynamicSaveButtonText"))
                establishments.add(model)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return establishments
    }


    /**
     * Method to save a list of Establishment into DB.
     * @param arrListModel: list of Establishment to save
     * @param activityId: ActivityId associated with the establishments
     */
    @JvmStatic
    fun saveAll(arrListModel: ArrayList<ActivityEstablishment>, activityId:Int){
        // All rows are written in one transaction, which is marked successful only after the whole
        // loop finishes. Any exception is printed and not passed to the caller, and the transaction
        // then ends without being committed.
        val db= MagnitudeGoldApp.database
        try {
            db?.beginTransaction()
            // Each establishment is linked to the user before it is stored. An empty list commits
            // a transaction with no writes.
            for(activityEstablishment in arrListModel) {
                val values = ContentValues()
                // ActivityId comes from the parameter, not from the model, so every establishment
                // in the list is saved under that one activity.
                values.put("ActivityId", activityId)
                values.put("EstablishmentId", activityEstablishment.establishmentId)
                values.put("EstablishmentName", activityEstablishment.establishmentName)
                values.put("IsAllowToSendEmail", activityEstablishment.IsAllowToSendEmail)
                values.put("IsAllowToSendSMS", activityEstablishment.IsAllowToSendSMS)
                values.put("ContactId", activityEstablishment.defaultContactId)
                values.put("IsGroup", activityEstablishment.IsGroup)
                values.put("StatusIconEstablishment",
                    activityEstablishment.statusIconEstablishment)
                values.put("FeedbackOnce", activityEstablishment.feedbackOnce)
                values.put("DynamicSaveButtonText", activityEstablishment.dynamicSaveButtonText)
                values.put("TimeOffSet", activityEstablishment.timeOffSet)
                values.put("IsInitiatorAsRespondent", activityEstablishment.IsInitiatorAsRespondent)
                values.put("IsUsingDR", activityEstablishment.IsUsingDR)
                // Insert or update Establishment in db
                val establishmentUser = ActivityEstablishmentUser()
                // The link row takes the user id, user name and name from DbUtil, and the
                // establishment's own type as text.
                establishmentUser.establishmentType = activityEstablishment.establishmentType.toString()
                establishmentUser.userId = DbUtil.getUserId()
                establishmentUser.userName = DbUtil.getUserName()
                establishmentUser.name = DbUtil.getName()
                establishmentUser.establishmentId = activityEstablishment.establishmentId

                // EstablishmentUserDao.insert opens its own transaction, which nests inside this
                // one, so its row is kept only if this outer transaction commits. It always adds a
                // row and does not check for an existing link.
                EstablishmentUserDao.insert(establishmentUser)
                // Existence is checked by EstablishmentId alone. A stored row with the same id is
                // updated in place, ActivityId included, whatever activity it held before.
                // Otherwise a new row is inserted.
                if(DbUtil.isDataAvailable("Establishment","EstablishmentId",""+activityEstablishment.establishmentId)){
                    db?.update("Establishment" , values, "EstablishmentId" + "=" + activityEstablishment.establishmentId, null)
                }else{
                    db?.insert("Establishment", null, values)
                }
            }
            db?.setTransactionSuccessful()
        }catch (e:Exception){
            e.printStackTrace()
        }finally {
            db?.endTransaction()
        }
    }


    /**
     * this method used for get establishments of an activity from Establishment table
     *
     * @return Arrays list
     */
    @JvmStatic
    fun getByActivityId(activityId:Int):ArrayList<ActivityEstablishment>? {

        val db = MagnitudeGoldApp.database
        var establishments: ArrayList<ActivityEstablishment>? = null

        // Only the activity id filters the rows. There is no EstablishmentUser join, so
        // establishments of any type are returned, sorted by name.
        val strQuery = ("Select * from Establishment where ActivityId=" + activityId + " order by EstablishmentName ASC ")
        Log.i("Query establishment", strQuery)
        val cursor = db?.rawQuery(strQuery, null)
        // No matching row, or a null database, leaves the result null.
        if (cursor != null && cursor!!.moveToFirst()) {
            establishments = ArrayList()

            do {
                val model = ActivityEstablishment()

                model.id = cursor!!.getInt(cursor!!.getColumnIndex("Id"))
                model.activityId = cursor!!.getInt(cursor!!.getColumnIndex("ActivityId"))
                model.establishmentId = cursor!!.getInt(cursor!!.getColumnIndex("EstablishmentId"))
                model.establishmentName = cursor!!.getString(cursor!!.getColumnIndex("EstablishmentName"))
                model.IsAllowToSendEmail = cursor!!.getInt(cursor!!.getColumnIndex("IsAllowToSendEmail")) > 0
                model.IsAllowToSendSMS = cursor!!.getInt(cursor!!.getColumnIndex("IsAllowToSendSMS")) > 0
                model.defaultContactId = cursor!!.getInt(cursor!!.getColumnIndex("ContactId"))
                model.IsGroup = cursor!!.getInt(cursor!!.getColumnIndex("IsGroup")) > 0
                model.statusIconEstablishment = cursor!!.getInt(cursor!!.getColumnIndex("StatusIconEstablishment")) > 0
                model.feedbackOnce = cursor!!.getInt(cursor!!.getColumnIndex("FeedbackOnce")) > 0
                // This runs after defaultContactId and IsGroup are set above, since
                // ContactDetailResolver.getContactDetail takes both. It adds one lookup for each
                // row while the cursor is still open.
                model.contactDetail = ContactDetailResolver.getContactDetail(model.defaultContactId, model.IsGroup)
                model.dynamicSaveButtonText = cursor!!.getString(cursor!!.getColumnIndex("DynamicSaveButtonText"))
                model.statusIconEstablishment = cursor!!.getInt(cursor!!.getColumnIndex("StatusIconEstablishment")) > 0
                model.feedbackOnce = cursor!!.getInt(cursor!!.getColumnIndex("FeedbackOnce")) > 0
                establishments.add(model)
            } while (cursor!!.moveToNext())
        }
        cursor?.close()
        return establishments
    }
}
