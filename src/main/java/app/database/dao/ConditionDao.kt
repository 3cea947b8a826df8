/*
 * Loads rows of the Condition table into ConditionModel objects, filtered either by a question id
 * or by a group and form type pair. Both queries take the database from MagnitudeGoldApp.database,
 * map the same six columns, close the cursor and return an ArrayList that is empty, not null, when
 * no row matches. Nothing is kept between calls.
 */
package app.database.dao

import android.database.sqlite.SQLiteDatabase

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.ConditionModel

import java.util.ArrayList

object ConditionDao {
    /**
     * this method used for get conditions of a question from Condition table
     *
     * @return Arrays list
     */
    @JvmStatic
    fun queryByQuestionId(questionId: Int): ArrayList<ConditionModel> {
        val db: SQLiteDatabase?  = MagnitudeGoldApp.database
        var conditions: ArrayList<ConditionModel> = ArrayList<ConditionModel>()
        val strQuery = ("Select * from Condition"
                + " where QuestionId" + "=" + questionId)
        // The !! throws NullPointerException when MagnitudeGoldApp.database is null, so the app
        // database must be set before either query runs.
        val cursor = db!!.rawQuery(strQuery, null)
        if (cursor != null && cursor.moveToFirst()) {
            conditions = ArrayList<ConditionModel>()

            do {
                val model = ConditionModel()

                model.id= cursor.getInt(cursor.getColumnIndex("Id"))
                // The columns AND1 and OR1 fill the AND and OR fields as strings, which are null
                // where the column holds NULL.
                model.AND=(cursor.getString(cursor.getColumnIndex("AND1")))
                model.OR=(cursor.getString(cursor.getColumnIndex("OR1")))
                model.formTypeId=cursor.getInt(cursor.getColumnIndex("FormTypeId"))
                model.groupId=cursor.getInt(cursor.getColumnIndex("GroupId"))
                model.seenclientId=cursor.getInt(cursor.getColumnIndex("SeenclientId"))

                conditions.add(model)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return conditions
    }

    @JvmStatic
    fun queryByGroupAndFormType(groupId: Int, formTypeId: Int): ArrayList<ConditionModel> {
        val db: SQLiteDatabase?  = MagnitudeGoldApp.database
        var conditions: ArrayList<ConditionModel> = ArrayList<ConditionModel>()
        // For groupId 5 and formTypeId 2 the query is "Select * from Condition where GroupId=5 and
        // FormTypeId=2", so only rows matching both ids come back, in no stated order.
        val strQuery = ("Select * from Condition"+" where "+"GroupId"+
                "=" +groupId+" and "+ "FormTypeId" +"="+ formTypeId )
        val cursor = db!!.rawQuery(strQuery, null)
        if (cursor != null && cursor.moveToFirst()) {
            conditions = ArrayList<ConditionModel>()

            do {
                val model = ConditionModel()
                model.id= cursor.getInt(cursor.getColumnIndex("Id"))
                model.AND=(cursor.getString(cursor.getColumnIndex("AND1")))
                model.OR=(cursor.getString(cursor.getColumnIndex("OR1")))
                model.formTypeId=cursor.getInt(cursor.getColumnIndex("FormTypeId"))
                model.groupId=cursor.getInt(cursor.getColumnIndex("GroupId"))
                model.seenclientId=cursor.getInt(cursor.getColumnIndex("SeenclientId"))
                conditions.add(model)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return conditions
    }
}
