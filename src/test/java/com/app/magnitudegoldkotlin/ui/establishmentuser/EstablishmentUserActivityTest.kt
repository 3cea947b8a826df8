/*
 * Drives the establishment user picker through its Intent extras and list rows. Every test starts
 * with open, which seeds 25 users of establishment 3 and one user of another establishment, builds
 * the screen and idles. The scroll helpers force the later pages to load. search polls until the
 * filtered count settles. done clicks the done button and reads back the comma-separated ids it
 * returned. row only finds rows that are currently attached to the RecyclerView, so tests scroll
 * to the top before clicking rows near the start.
 */
package com.app.magnitudegoldkotlin.ui.establishmentuser

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.database.dao.EstablishmentUserDao
import app.establishment.user.MainModelCallback
import com.magnitudegold.data.ActivityEstablishmentUser
import com.magnitudegold.data.MainModel
import com.magnitudegold.rb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class EstablishmentUserActivityTest {
    /**
     * Users 1 to 5 take these names in order; for example, Ben is id 4 and Hannah is id 2.
     */
    private val names = listOf("Anna", "Hannah", "ANNIKA", "Ben", "Carl")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(establishment: Int, single: Boolean = false, preselected: String? = null): EstablishmentUserActivity {
        // Names past the list are formatted from the id, so id 6 becomes "User 06". User 99
        // belongs to establishment 4, which lets the tests show that other establishments' users
        // stay out.
        EstablishmentUserDao.insertAll(ArrayList((1..25).map { id ->
            ActivityEstablishmentUser().apply { establishmentId = 3; userId = id; name = names.getOrElse(id - 1) { "User %02d".format(id) } }
        } + ActivityEstablishmentUser().apply { establishmentId = 4; userId = 99; name = "Other" }))
        val intent = Intent(RuntimeEnvironment.getApplication(), EstablishmentUserActivity::class.java)
            .putExtra(EstablishmentUserActivity.EXTRA_ESTABLISHMENT_ID, establishment)
            .putExtra(EstablishmentUserActivity.EXTRA_SINGLE_SELECTION, single)
            .putExtra(EstablishmentUserActivity.EXTRA_SELECTED_IDS, preselected)
        val activity = Robolectric.buildActivity(EstablishmentUserActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.userList)

    /**
     * Scrolls far down five times and idles between scrolls, so each newly requested page can load
     * and bind before the next scroll.
     */
    private fun scrollToEnd(activity: EstablishmentUserActivity) {
        repeat(5) {
            list(activity).scrollBy(0, 10000)
            idle()
        }
    }

    /**
     * Loads every page, then returns to the top, so that rows such as "Select all" and "Anna" are
     * attached again for row() to find.
     */
    private fun loadAllPagesAndScrollToTop(activity: EstablishmentUserActivity) {
        scrollToEnd(activity)
        list(activity).scrollToPosition(0)
        idle()
    }

    /**
     * Matches a row by its nameText. first() throws if no attached row has that name.
     */
    private fun row(activity: EstablishmentUserActivity, name: String) = (0 until list(activity).childCount)
        .map { list(activity).getChildAt(it) }.first { it.findViewById<TextView?>(R.id.nameText)?.text == name }

    private fun click(activity: EstablishmentUserActivity, name: String) {
        row(activity, name).performClick()
        idle()
    }

    private fun checked(activity: EstablishmentUserActivity, name: String) =
        row(activity, name).findViewById<CheckBox>(R.id.selectCheckBox).isChecked

    /**
     * Filtering can finish off the main thread. So this waits up to 50 times for 10 ms each until
     * the adapter count equals the expected number of rows. If the count never gets there, the
     * following assertion fails instead.
     */
    private fun search(activity: EstablishmentUserActivity, text: String, rows: Int) {
        activity.findViewById<EditText>(R.id.searchText).setText(text)
        repeat(50) { if (activity.adapter.itemCount != rows) { Thread.sleep(10); idle() } }
        idle()
    }

    /**
     * The result is read from the Intent the activity set as its result.
     */
    private fun done(activity: EstablishmentUserActivity): String? {
        activity.findViewById<android.view.View>(R.id.doneButton).performClick()
        return shadowOf(activity).resultIntent.getStringExtra(EstablishmentUserActivity.EXTRA_SELECTED_IDS)
    }

    @Test
    fun listsTheEstablishmentsUsersPageByPageWithPreselectedChecked() {
        // Preselected "4,9" should check Ben (id 4) and "User 09".
        val activity = open(3, preselected = "4,9")
        val adapter = activity.adapter
        // The first load gives 21 items: the "Select all" entry first, then user rows. Position 20
        // has view type 0, unlike the type 1 that every row has once all pages are loaded.
        assertEquals(21, adapter.itemCount)
        assertEquals("Select all", adapter.filteredUsers[0].name)
        assertEquals(0, adapter.getItemViewType(20))

        scrollToEnd(activity)
        // After all pages load there are 26 items, all of type 1: "Select all" with user id 0,
        // plus users 1 to 25. User 99 is not among them.
        assertEquals(26, adapter.itemCount)
        assertEquals((0 until 26).map { 1 }, (0 until 26).map { adapter.getItemViewType(it) })
        assertEquals((0..25).toSet(), adapter.filteredUsers.map { it.userId }.toSet())
        assertEquals(listOf(4, 9), adapter.filteredUsers.filter { it.isChecked }.map { it.userId })
    }

    @Test
    fun typingFiltersByNameInAnyCase() {
        val activity = open(3)
        scrollToEnd(activity)
        // "ann" matches ANNIKA, Anna and Hannah regardless of case, and the test expects them in
        // that order. The "Select all" entry is not part of a filtered result.
        search(activity, "ann", 3)
        assertEquals(listOf("ANNIKA", "Anna", "Hannah"), activity.adapter.filteredUsers.map { it.name })
        // Clearing the text brings back all 26 items, "Select all" included.
        search(activity, "", 26)
        assertEquals(26, list(activity).adapter!!.itemCount)
    }

    @Test
    fun selectAllChecksEveryRowAndUncheckingOneClearsIt() {
        val activity = open(3)
        loadAllPagesAndScrollToTop(activity)
        // Checking "Select all" checks all 26 entries. Unchecking Anna then also unchecks "Select
        // all", while Ben stays checked.
        click(activity, "Select all")
        assertEquals(26, activity.adapter.filteredUsers.count { it.isChecked })
        click(activity, "Anna")
        assertEquals(listOf(false, false, true), listOf("Select all", "Anna", "Ben").map { checked(activity, it) })
        assertEquals(false, activity.adapter.selectedUserIds!!.contains(0))
        // The result holds ids 2 to 25. Anna (1) is left out, and the "Select all" entry (0) is
        // never returned.
        assertEquals((2..25).joinToString(","), done(activity)!!.split(",").map { it.toInt() }.sorted().joinToString(","))
    }

    @Test
    fun uncheckingUnderANameFilterKeepsTheOtherRowsAsSelected() {
        val activity = open(3)
        loadAllPagesAndScrollToTop(activity)
        click(activity, "Select all")
        // "Select all" is checked before filtering. Unchecking Hannah (id 2) inside the filtered
        // view must not drop the 22 users that the filter hides.
        search(activity, "ann", 3)
        click(activity, "Hannah")
        assertEquals(listOf(true, true, false), listOf("ANNIKA", "Anna", "Hannah").map { checked(activity, it) })
        assertEquals((1..25).filter { it != 2 }, done(activity)!!.split(",").map { it.toInt() }.sorted())
    }

    @Test
    fun preselectedUsersMatchWholeIdsAndCanBeUnchecked() {
        // Preselection matches whole ids. "4,12" checks Ben and "User 12" only, not users 1 or 2.
        val activity = open(3, preselected = "4,12")
        loadAllPagesAndScrollToTop(activity)
        // Clicking Ben, who is preselected, unchecks him, so only 12 remains.
        click(activity, "Ben")
        assertEquals(listOf(12), activity.adapter.filteredUsers.filter { it.isChecked }.map { it.userId })
        assertEquals("12", done(activity))
    }

    @Test
    fun filteringChangesTheRowsOnlyWhenItsResultsArePublished() {
        val activity = open(3)
        // Android runs performFiltering on a worker thread; Robolectric's Filter runs both steps at once.
        ReflectionHelpers.callInstanceMethod<Any>(activity.adapter.filter, "performFiltering", ClassParameter.from(CharSequence::class.java, "ann"))
        assertEquals(21, activity.adapter.itemCount)
    }

    @Test
    fun singleSelectionKeepsOnlyTheLastCheckedUser() {
        // In single selection, checking Ben after Anna unchecks Anna, and the result is only "4".
        val activity = open(3, single = true)
        click(activity, "Anna")
        click(activity, "Ben")
        assertEquals(listOf(4), activity.adapter.filteredUsers.filter { it.isChecked }.map { it.userId })
        assertEquals("4", done(activity))
    }

    @Test
    fun singleSelectionClearsAUserThatTheFilterHides() {
        // Anna is checked first. Ben is then picked while the "ben" filter hides Anna, so Anna
        // must still be unchecked once the filter is cleared.
        val activity = open(3, single = true)
        click(activity, "Anna")
        scrollToEnd(activity)
        search(activity, "ben", 1)
        click(activity, "Ben")
        // An empty search gives 25 rows here, not 26, because single selection shows no "Select
        // all" entry.
        search(activity, "", 25)
        assertEquals(listOf(4), activity.adapter.filteredUsers.filter { it.isChecked }.map { it.userId })
        assertEquals("4", done(activity))
    }

    @Test
    fun anEstablishmentWithoutUsersOpensAnEmptyList() {
        // Establishment 5 has no users, so there is no "Select all" entry either, and done returns
        // an empty string.
        val activity = open(5)
        assertEquals(0, list(activity).adapter!!.itemCount)
        assertEquals("", done(activity))
    }

    @Test
    fun callbackReplacesTheValueAndSetsErrorsOnlyOnAnExistingOne() {
        // onError only sets errorText on a value that already exists; with no value yet, the
        // LiveData stays null. onSuccess and onUpdate set the given model as the new value.
        val liveData = MutableLiveData<MainModel>()
        val callback = MainModelCallback(liveData)
        callback.onError("offline")
        assertNull(liveData.value)
        val first = MainModel()
        callback.onSuccess(first)
        callback.onError("offline")
        assertSame(first, liveData.value)
        assertEquals("offline", first.errorText)
        val second = MainModel()
        callback.onUpdate(second)
        assertSame(second, liveData.value)
    }
}
