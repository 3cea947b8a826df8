/*
 * Writes EstablishmentUser rows, either one row or a list, with each call wrapped in a
 * transaction. Every row carries the same eight columns from ActivityEstablishmentUser. Rows are
 * always appended: nothing here checks for or replaces an existing row.
 */
package app.database.dao

import android.content.ContentValues

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.ActivityEstablishmentUser

import java.util.ArrayList

/**
 * Dao class for handling EstablishmentUser object related queries.
 */
object EstablishmentUserDao {

    @JvmStatic
    fun insert(model: ActivityEstablishmentUser) {
        val db = MagnitudeGoldApp.database
        // The !! calls throw NullPointerException when MagnitudeGoldApp.database is null. When
        // called from EstablishmentDao.saveAll, this transaction nests in that one, so the row is
        // kept only if the outer transaction commits.
        db!!.beginTransaction()
        val values = ContentValues()
        values.put("EstablishmentId", model.establishmentId)
        values.put("UserId", model.userId)
        values.put("UserName", model.userName)
        values.put("Name", model.name)
        values.put("EstablishmentType", model.establishmentType)
        values.put("SupplierId", model.supplierId)
        values.put("SupplierName", model.supplierName)
        values.put("IsAreaManager", model.IsAreaManager)
        db!!.insert("EstablishmentUser", null, values)
        db!!.setTransactionSuccessful()
        db!!.endTransaction()
    }

    @JvmStatic
    fun insertAll(arrListModel: ArrayList<ActivityEstablishmentUser>) {


        val db = MagnitudeGoldApp.database
        // All rows of the list share one transaction, which commits after the loop. An empty list
        // commits with no rows.
        db!!.beginTransaction()
        for (model in arrListModel) {
            val values = ContentValues()
            values.put("EstablishmentId", model.establishmentId)
            values.put("UserId", model.userId)
            values.put("UserName", model.userName)
            values.put("Name", model.name)
            values.put("EstablishmentType", model.establishmentType)
            values.put("SupplierId", model.supplierId)
            values.put("SupplierName", model.supplierName)
            values.put("IsAreaManager", model.IsAreaManager)
            db!!.insert("EstablishmentUser", null, values)
        }
        db!!.setTransactionSuccessful()
        db!!.endTransaction()
    }
}
