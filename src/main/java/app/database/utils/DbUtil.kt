/*
 * Helpers shared by the DAOs and screens: a row-exists check on the app database, date pattern
 * conversion, the signed-in user read from the app's preferences, and a network check.
 */
package app.database.utils

import android.content.Context
import android.net.ConnectivityManager
import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DbUtil {
    /** The app's preferences, where sign-in leaves the signed-in user. */
    const val PREFERENCES = "MagnitudeGoldPrefs"

    /** Whether a row of [table] has [value] in [column]. */
    @JvmStatic
    fun isDataAvailable(table: String, column: String, value: String): Boolean {
        // Only whether a first row exists matters, so the query stops at one match; the value is
        // bound as an argument.
        val cursor = MagnitudeGoldApp.database!!.rawQuery("SELECT 1 FROM $table WHERE $column=? LIMIT 1", arrayOf(value))
        cursor.use { return it.moveToFirst() }
    }

    /**
     * Drops the final character; an empty text stays empty.
     */
    @JvmStatic
    fun removeLastChar(text: String): String = text.dropLast(1)

    /** [date] turned from the pattern [from] into the pattern [to]; a date that does not parse is returned as it is. */
    @JvmStatic
    fun convertDateFormat(from: String, to: String, date: String): String {
        return try {
            // Both patterns use the device locale, so month names and the AM/PM marker in the
            // output follow it.
            SimpleDateFormat(to, Locale.getDefault()).format(SimpleDateFormat(from, Locale.getDefault()).parse(date)!!)
        } catch (e: ParseException) {
            date
        }
    }

    private fun preferences() = MagnitudeGoldApp.instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * 0 when no user has signed in.
     */
    @JvmStatic
    fun getUserId(): Int = preferences().getInt("UserId", 0)

    @JvmStatic
    fun getUserName(): String? = preferences().getString("UserName", null)

    @JvmStatic
    fun getName(): String? = preferences().getString("Name", null)

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
