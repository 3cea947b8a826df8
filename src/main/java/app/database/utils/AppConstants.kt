/*
 * Constants for establishment types, the stored and shown date patterns, and the stored true flag.
 */
package app.database.utils

object AppConstants {
    /** Establishment types of the EstablishmentUser rows that EstablishmentDao.getByActivityAndTypes lists. */
    const val primaryEstablishmentType = "Primary"
    const val secondaryEstablishmentType = "Secondary"

    /** Dates as stored, and as shown. */
    const val inputDateFormat = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * hh with a gives a 12-hour clock, so 14:30 shows as 02:30 PM.
     */
    const val outputDateFormat = "dd MMM yyyy hh:mm a"

    /** What a true flag is stored as. */
    const val FLAG_TRUE = 1
}
