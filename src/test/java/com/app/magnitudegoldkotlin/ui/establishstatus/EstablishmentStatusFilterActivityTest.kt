/*
 * Drives the grouped status picker. The group titles, the statuses per title and the preselected
 * ids all come from Intent extras. open writes a small PNG and points every status's image path at
 * it. row finds a group header or a child row among the ExpandableListView's attached children.
 * The tests check group styling, the expand arrows, loading of the status images, check-box
 * toggling that survives the rows being rebuilt, and the comma-separated ids returned by done.
 */
package com.app.magnitudegoldkotlin.ui.establishstatus

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.magnitudegold.data.StatusListModel
import com.magnitudegold.rb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EstablishmentStatusFilterActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(preselected: String?): EstablishmentStatusFilterActivity {
        // Writes a real 8×8 PNG into the cache directory, so that every status has an image file
        // that can be decoded.
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "status.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun status(id: Int, name: String) = StatusListModel().apply { statusId = id; statusName = name; statusImage = image.path }
        val intent = Intent(RuntimeEnvironment.getApplication(), EstablishmentStatusFilterActivity::class.java)
            .putStringArrayListExtra(EstablishmentStatusFilterActivity.EXTRA_TITLES, arrayListOf("Open", "Closed"))
            .putExtra(EstablishmentStatusFilterActivity.EXTRA_STATUSES,
                hashMapOf("Open" to listOf(status(1, "New"), status(2, "In progress")), "Closed" to listOf(status(3, "Resolved"))))
            .putExtra(EstablishmentStatusFilterActivity.EXTRA_SELECTED_IDS, preselected)
        val activity = Robolectric.buildActivity(EstablishmentStatusFilterActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun list(activity: EstablishmentStatusFilterActivity) = activity.findViewById<ExpandableListView>(R.id.statusList)

    private fun expandAll(activity: EstablishmentStatusFilterActivity) {
        list(activity).expandGroup(0)
        list(activity).expandGroup(1)
        idle()
    }

    /**
     * Child rows are matched by listTitleChild and group headers by listTitle. A row with neither
     * title throws.
     */
    private fun row(activity: EstablishmentStatusFilterActivity, text: String): View = (0 until list(activity).childCount)
        .map { list(activity).getChildAt(it) }
        .first { (it.findViewById<TextView?>(R.id.listTitleChild) ?: it.findViewById<TextView>(R.id.listTitle)).text == text }

    private fun checked(activity: EstablishmentStatusFilterActivity, text: String) =
        row(activity, text).findViewById<CheckBox>(R.id.checkValue).isChecked

    /**
     * Returns the drawable resource id shown as the group's arrow, which tells whether the group
     * is expanded.
     */
    private fun arrow(activity: EstablishmentStatusFilterActivity, title: String) =
        shadowOf(row(activity, title).findViewById<ImageView>(R.id.ivGroupIndicator).drawable).createdFromResId

    private fun done(activity: EstablishmentStatusFilterActivity): String? {
        activity.findViewById<View>(R.id.doneButton).performClick()
        return shadowOf(activity).resultIntent.getStringExtra(EstablishmentStatusFilterActivity.EXTRA_SELECTED_IDS)
    }

    @Test
    fun groupsShowBoldWithArrowsAndExpandToPreselectedStatusesWithImages() {
        val activity = open("3")
        assertEquals(Typeface.BOLD, row(activity, "Open").findViewById<TextView>(R.id.listTitle).typeface.style)
        // Before any click, Closed shows the up arrow, the one the group switches away from when
        // it expands.
        assertEquals(R.drawable.ic_baseline_arrow_drop_up_24, arrow(activity, "Closed"))

        // Open is collapsed, so flat position 1 is the Closed header. Clicking it expands Closed,
        // which then shows the down arrow, while Open keeps the up arrow.
        list(activity).performItemClick(row(activity, "Closed"), 1, 1)
        idle()
        assertEquals(R.drawable.ic_baseline_arrow_drop_down_24, arrow(activity, "Closed"))
        assertEquals(R.drawable.ic_baseline_arrow_drop_up_24, arrow(activity, "Open"))
        assertTrue(checked(activity, "Resolved"))
        val image = row(activity, "Resolved").findViewById<ImageView>(R.id.rowStatusImage)
        // The image loads asynchronously, so this waits up to 100 times for 20 ms each for a
        // drawable to appear before checking that it is a bitmap.
        repeat(100) { if (image.drawable == null) { Thread.sleep(20); idle() } }
        assertTrue(image.drawable is BitmapDrawable)
    }

    @Test
    fun tappingRowsTogglesStatusesAndDoneReturnsTheCheckedOnes() {
        val activity = open("3")
        expandAll(activity)
        // Clicking the New row checks it, and clicking Resolved's check box directly unchecks the
        // preselected status.
        row(activity, "New").performClick()
        row(activity, "Resolved").findViewById<CheckBox>(R.id.checkValue).performClick()
        // Collapsing and expanding Closed rebuilds its rows, so the states checked afterwards must
        // come from the model and not from old views.
        list(activity).collapseGroup(1)
        list(activity).expandGroup(1)
        idle()
        assertTrue(checked(activity, "New"))
        assertEquals(false, checked(activity, "Resolved"))
        assertEquals("1", done(activity))
    }

    @Test
    fun withoutPreselectionNothingStartsCheckedAndDoneReturnsNothing() {
        // A null preselection starts with nothing checked, and done returns an empty string.
        val activity = open(null)
        expandAll(activity)
        assertEquals(listOf(false, false, false), listOf("New", "In progress", "Resolved").map { checked(activity, it) })
        assertEquals("", done(activity))
    }

    @Test
    fun preselectionMatchesWholeStatusIdsOnly() {
        // "3,12" checks Resolved (3) only; the digits of 12 do not select New (1) or In progress
        // (2).
        val activity = open("3,12")
        expandAll(activity)
        assertEquals(listOf(false, false, true), listOf("New", "In progress", "Resolved").map { checked(activity, it) })
    }
}
