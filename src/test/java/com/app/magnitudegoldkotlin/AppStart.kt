/*
 * Runs the user screen against rows saved in the database and the status screen entirely from
 * Intent extras, then prints what each one shows. Order matters here. The users must be stored
 * before the user screen is built. The main looper is advanced after setup and again after the
 * groups are expanded, so that posted work has run and the row views exist before printRows walks
 * the list's children.
 */
package com.app.magnitudegoldkotlin

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.TextView
import app.database.dao.EstablishmentUserDao
import com.app.magnitudegoldkotlin.ui.establishmentuser.EstablishmentUserActivity
import com.app.magnitudegoldkotlin.ui.establishstatus.EstablishmentStatusFilterActivity
import com.magnitudegold.data.ActivityEstablishmentUser
import com.magnitudegold.data.StatusListModel
import com.magnitudegold.rb.R
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, its host here (README's start command; not part of the tests):
 * Robolectric creates MagnitudeGoldApp from the manifest, a few users are saved through
 * EstablishmentUserDao, and each screen is opened with the Intent a caller sends; the rows each
 * screen shows are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Three users of establishment 3 with user ids 1, 2 and 3; the user Intent asks for
        // establishment 3, so all three belong on the screen.
        val users = ArrayList<ActivityEstablishmentUser>()
        for ((id, name) in listOf(1 to "Anna", 2 to "Ben", 3 to "Hannah")) {
            val user = ActivityEstablishmentUser()
            user.establishmentId = 3
            user.userId = id
            user.name = name
            users.add(user)
        }
        EstablishmentUserDao.insertAll(users)
        // The preselected ids are passed as the comma-separated string "2", so Ben's row should
        // print as checked.
        val userIntent = Intent(RuntimeEnvironment.getApplication(), EstablishmentUserActivity::class.java)
            .putExtra(EstablishmentUserActivity.EXTRA_ESTABLISHMENT_ID, 3)
            .putExtra(EstablishmentUserActivity.EXTRA_SELECTED_IDS, "2")
        // setup() takes the activity through create, start and resume, and get() returns the built
        // instance.
        val userScreen = Robolectric.buildActivity(EstablishmentUserActivity::class.java, userIntent).setup().get()
        // Idles the main looper for 100 ms of clock time, so work posted during setup runs before
        // the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        println("EstablishmentUserActivity:")
        printRows(userScreen.findViewById(R.id.userList))

        // Statuses are keyed by group title, and EXTRA_TITLES fixes the group order: Open first,
        // then Closed.
        val statuses = hashMapOf(
            "Open" to listOf(status(1, "New"), status(2, "In progress")),
            "Closed" to listOf(status(3, "Resolved")))
        val statusIntent = Intent(RuntimeEnvironment.getApplication(), EstablishmentStatusFilterActivity::class.java)
            .putStringArrayListExtra(EstablishmentStatusFilterActivity.EXTRA_TITLES, arrayListOf("Open", "Closed"))
            .putExtra(EstablishmentStatusFilterActivity.EXTRA_STATUSES, statuses)
            .putExtra(EstablishmentStatusFilterActivity.EXTRA_SELECTED_IDS, "3")
        val statusScreen = Robolectric.buildActivity(EstablishmentStatusFilterActivity::class.java, statusIntent).setup().get()
        val statusList = statusScreen.findViewById<ExpandableListView>(R.id.statusList)
        // Both groups are expanded so that their child rows exist as views; without this,
        // printRows would only see the two group headers.
        statusList.expandGroup(0)
        statusList.expandGroup(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        println("EstablishmentStatusFilterActivity:")
        printRows(statusList)
    }

    /**
     * Builds a status with only its id and name set; no image path is given here.
     */
    private fun status(id: Int, name: String): StatusListModel {
        val status = StatusListModel()
        status.statusId = id
        status.statusName = name
        return status
    }

    /**
     * Handles both screens. User rows are found by selectCheckBox and nameText, and status child
     * rows by checkValue and listTitleChild. Group headers have only a listTitle, so they print as
     * a bare title. A row with neither a check box nor a text prints "(loading)". A row with a
     * check box is assumed to also have a text, because of the !!.
     */
    private fun printRows(list: ViewGroup) {
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val box = row.findViewById<CheckBox?>(R.id.selectCheckBox) ?: row.findViewById<CheckBox?>(R.id.checkValue)
            val text = row.findViewById<TextView?>(R.id.nameText) ?: row.findViewById<TextView?>(R.id.listTitleChild)
                ?: row.findViewById<TextView?>(R.id.listTitle)
            println(when {
                box != null -> "  [" + (if (box.isChecked) "x" else " ") + "] " + text!!.text
                text != null -> text.text
                else -> "  (loading)"
            })
        }
    }
}
