/*
 * Reads one ContactDetail by contact id and group flag, so one id can hold one detail as a single
 * contact and another as a group.
 */
package app.database.dao

import com.app.magnitudegoldkotlin.MagnitudeGoldApp

/**
 * Looks up the detail text of a contact, or of a contact group, in the Contact table.
 */
object ContactDetailResolver {

    /** The detail of the contact (of the contact group when [isGroup]), or null when there is none. */
    @JvmStatic
    fun getContactDetail(contactId: Int, isGroup: Boolean): String? {
        val cursor = MagnitudeGoldApp.database!!.rawQuery(
            "Select ContactDetail from Contact where ContactId=? and IsGroup=?",
            arrayOf(contactId.toString(), if (isGroup) "1" else "0"))
        // use closes the cursor on the early return too, and only the first matching row is read.
        cursor.use { return if (it.moveToFirst()) it.getString(0) else null }
    }
}
