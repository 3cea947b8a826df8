/*
 * Writes the sections of a report as rows of the Section table under its ReportId and reads them
 * back in saving order; each section keeps its own id and name as SectionId and SectionName.
 */
package app.database.dao

import android.content.ContentValues

import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.SectionModel

import java.util.ArrayList

/**
 * Dao class for the sections of OUT reports, kept in the Section table under their ReportId.
 */
object SectionDao {

    /**
     * Inserts one row per section for [reportId]; an empty list writes nothing.
     */
    @JvmStatic
    fun saveSections(sections: ArrayList<SectionModel>, reportId: Int) {
        val db = MagnitudeGoldApp.database
        for (section in sections) {
            val values = ContentValues()
            values.put("ReportId", reportId)
            values.put("SectionId", section.id)
            values.put("SectionName", section.name)
            db!!.insert("Section", null, values)
        }
    }

    /** The sections of a report in the order they were saved. */
    @JvmStatic
    fun getSections(reportId: Int): ArrayList<SectionModel> {
        val list = ArrayList<SectionModel>()
        // Id is the autoincrement key, so ordering by it returns sections in the order they were
        // inserted, not by SectionId.
        val cursor = MagnitudeGoldApp.database!!.rawQuery("Select * from Section where ReportId=? order by Id", arrayOf(reportId.toString()))
        while (cursor.moveToNext()) {
            val section = SectionModel()
            section.id = cursor.getInt(cursor.getColumnIndex("SectionId"))
            section.name = cursor.getString(cursor.getColumnIndex("SectionName"))
            list.add(section)
        }
        cursor.close()
        return list
    }
}
