/*
 * Runs the DAOs against the real schema under Robolectric, so each test starts with the empty
 * tables that MagnitudeGoldApp creates. Rows go in directly or through the DAOs and are checked
 * through DAO queries or raw counts. Sign-in is imitated by writing the preferences that DbUtil
 * reads.
 */
package app.database.dao

import android.content.ContentValues
import android.content.Context
import app.database.utils.AppConstants
import app.database.utils.DbUtil
import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.ActivityEstablishment
import com.magnitudegold.data.ActivityEstablishmentUser
import com.magnitudegold.data.OutDataModel
import com.magnitudegold.data.SectionModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * A getter, so it always reads the database of the current test's application.
     */
    private val db get() = MagnitudeGoldApp.database!!

    /**
     * Both DAOs keep their own database field, set when the object is first used; Robolectric
     * builds a new application and database for each test, so the fields are reset here.
     */
    @Before
    fun pointDaosAtThisDatabase() {
        FeedbackOutDao.database = MagnitudeGoldApp.database
        FeedbackInDao.database = MagnitudeGoldApp.database
    }

    private fun insert(table: String, vararg values: Pair<String, Any?>) {
        val row = ContentValues()
        // Values go in as text or NULL; SQLite's column affinity stores "5" in an INTEGER column
        // as the number 5.
        for ((column, value) in values) row.put(column, value?.toString())
        db.insert(table, null, row)
    }

    private fun count(table: String) = db.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Establishments built here allow email but not SMS and are of the primary type unless a test
     * changes that.
     */
    private fun establishment(id: Int, name: String, contactId: Int = 0, isGroup: Boolean = false) = ActivityEstablishment().apply {
        establishmentId = id
        establishmentName = name
        defaultContactId = contactId
        IsGroup = isGroup
        IsAllowToSendEmail = true
        establishmentType = AppConstants.primaryEstablishmentType
    }

    /**
     * Writes the user that DbUtil.getUserId, getUserName and getName read; commit makes it visible
     * at once.
     */
    private fun signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(DbUtil.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putInt("UserId", 42).putString("UserName", "jdoe").putString("Name", "Jane Doe").commit()
    }

    @Test
    fun conditionsAreQueriedByQuestionAndByGroupAndFormType() {
        insert("Condition", "QuestionId" to 5, "AND1" to "a1", "OR1" to null, "FormTypeId" to 1, "GroupId" to 2)
        insert("Condition", "QuestionId" to 5, "AND1" to "a2", "OR1" to "o2", "FormTypeId" to 3, "GroupId" to 2)
        insert("Condition", "QuestionId" to 6, "AND1" to "a3", "OR1" to "o3", "FormTypeId" to 1, "GroupId" to 9)

        val byQuestion = ConditionDao.queryByQuestionId(5)
        // Rows come back in insert order, with AND1 read as AND.
        assertEquals(listOf("a1", "a2"), byQuestion.map { it.AND })
        // A NULL OR1 reads as null, not as empty text.
        assertEquals(listOf(null, "o2"), byQuestion.map { it.OR })
        assertEquals(listOf("a2"), ConditionDao.queryByGroupAndFormType(2, 3).map { it.AND })
        // Group 9 has only form type 1, so asking for form type 3 finds nothing.
        assertTrue(ConditionDao.queryByGroupAndFormType(9, 3).isEmpty())
        assertTrue(ConditionDao.queryByQuestionId(7).isEmpty())
    }

    @Test
    fun saveAllWritesEstablishmentsWithTheSignedInUserAndUpdatesBySameId() {
        signIn()
        EstablishmentDao.saveAll(arrayListOf(establishment(7, "Beta"), establishment(4, "Alpha")), 10)
        assertEquals(2, count("Establishment"))
        // Each saved establishment also gets one EstablishmentUser row for the signed-in user.
        db.rawQuery("SELECT * FROM EstablishmentUser ORDER BY EstablishmentId", null).use {
            assertEquals(2, it.count)
            it.moveToFirst()
            assertEquals(4, it.getInt(it.getColumnIndex("EstablishmentId")))
            assertEquals(42, it.getInt(it.getColumnIndex("UserId")))
            assertEquals("jdoe", it.getString(it.getColumnIndex("UserName")))
            assertEquals("Jane Doe", it.getString(it.getColumnIndex("Name")))
        }

        // Saving id 4 again updates its row instead of adding one, so the count stays 2 and the
        // new name shows.
        EstablishmentDao.saveAll(arrayListOf(establishment(4, "Alpha Two")), 10)
        assertEquals(2, count("Establishment"))
        assertEquals("Alpha Two,Beta", EstablishmentDao.getNamesByIds("4,7"))
    }

    @Test
    fun establishmentsOfAnActivityComeByNameWithTheirContactDetail() {
        // Contact 8 has one detail as a single contact and another as a group.
        insert("Contact", "ContactId" to 8, "IsGroup" to 0, "ContactDetail" to "alpha@example.com")
        insert("Contact", "ContactId" to 8, "IsGroup" to 1, "ContactDetail" to "Beta group")
        // Beta uses contact 8 as a group and Alpha as a single contact; Gamma, under activity 11,
        // uses contact 9, which has no Contact row.
        EstablishmentDao.saveAll(arrayListOf(establishment(7, "Beta", 8, true), establishment(4, "Alpha", 8)), 10)
        EstablishmentDao.saveAll(arrayListOf(establishment(5, "Gamma", 9)), 11)

        val list = EstablishmentDao.getByActivityId(10)!!
        assertEquals(listOf("Alpha", "Beta"), list.map { it.establishmentName })
        assertEquals(listOf("alpha@example.com", "Beta group"), list.map { it.contactDetail })
        assertEquals(listOf(false, true), list.map { it.IsGroup })
        assertTrue(list.all { it.IsAllowToSendEmail && !it.IsAllowToSendSMS && it.activityId == 10 })
        // A missing Contact row gives a null detail.
        assertNull(EstablishmentDao.getByActivityId(11)!![0].contactDetail)
        // An activity with no establishments gives null, not an empty list.
        assertNull(EstablishmentDao.getByActivityId(12))
    }

    @Test
    fun namesOfGivenIdsAreJoinedByName() {
        EstablishmentDao.saveAll(arrayListOf(establishment(7, "Beta"), establishment(4, "Alpha")), 10)
        // Spaces, empty entries and a trailing comma in the id text are skipped.
        assertEquals("Alpha,Beta", EstablishmentDao.getNamesByIds(" 4, ,7,"))
        // No match gives empty text.
        assertEquals("", EstablishmentDao.getNamesByIds("99"))
    }

    @Test
    fun establishmentsByTypesListOnlyPrimaryAndSecondaryOnce() {
        val gamma = establishment(5, "Gamma").apply { establishmentType = "Other" }
        EstablishmentDao.saveAll(arrayListOf(establishment(7, "Beta"), establishment(4, "Alpha"), gamma), 10)
        // A second EstablishmentUser row of the secondary type for Beta must not list Beta twice,
        // and Gamma, of type Other, is left out.
        EstablishmentUserDao.insert(ActivityEstablishmentUser().apply { establishmentId = 7; establishmentType = AppConstants.secondaryEstablishmentType })
        assertEquals(listOf("Alpha", "Beta"), EstablishmentDao.getByActivityAndTypes(10)!!.map { it.establishmentName })
        assertNull(EstablishmentDao.getByActivityAndTypes(11))
    }

    @Test
    fun establishmentUsersAreInsertedOneOrManyAtATime() {
        EstablishmentUserDao.insert(ActivityEstablishmentUser().apply { establishmentId = 3; userId = 1; name = "Anna" })
        EstablishmentUserDao.insertAll(arrayListOf())
        assertEquals(1, count("EstablishmentUser"))
        EstablishmentUserDao.insertAll(arrayListOf(ActivityEstablishmentUser().apply { userId = 2 }, ActivityEstablishmentUser().apply { userId = 3 }))
        assertEquals(3, count("EstablishmentUser"))
    }

    @Test
    fun backgroundUpdatesAreUpsertedReadWithDatesConvertedAndUpdatedByField() {
        // Report 12 is saved twice, the second time with a new status, more unread actions and the
        // actioned flag.
        val model = OutDataModel().apply { reportId = 12; answerStatus = "Unresolved"; unreadAction = 2; statusTime = "2024-03-05T14:30:00" }
        FeedbackBgUpdateDao.save(model)
        FeedbackBgUpdateDao.save(model.apply { answerStatus = "Resolved"; unreadAction = 5; IsActioned = true })
        FeedbackBgUpdateDao.save(OutDataModel().apply { reportId = 13; statusTime = "" })

        val rows = FeedbackBgUpdateDao.all
        assertEquals(2, rows.size)
        assertEquals("Resolved", rows[0]!!.answerStatus)
        // The second save changed answerStatus and IsActioned, but the unread count stays 2.
        assertEquals(2, rows[0]!!.unreadAction)
        assertTrue(rows[0]!!.IsActioned)
        // The stored time is read back in outputDateFormat, 14:30:00 becoming 02:30 PM.
        assertEquals("05 Mar 2024 02:30 PM", rows[0]!!.statusTime)
        // An empty status time reads back as null.
        assertNull(rows[1]!!.statusTime)

        // Text with an apostrophe is stored unchanged, and a number is set through the same call.
        FeedbackBgUpdateDao.updateField("AnswerStatus", "it's done", 12)
        FeedbackBgUpdateDao.updateField("StatusId", 3, 12)
        assertEquals("it's done", FeedbackBgUpdateDao.all[0]!!.answerStatus)
        assertEquals(3, FeedbackBgUpdateDao.all[0]!!.statusId)
    }

    /**
     * Builds OUT report [report] of activity 10 with sections Service (id 2) before Food (id 1),
     * and one IN row per number in [ins] pointing back through seenClientAnswerMasterId.
     */
    private fun out(report: Int, status: String, vararg ins: Int) = OutDataModel().apply {
        activityId = 10
        reportId = report
        answerStatus = status
        IsOut = true
        PI = 87.5f
        sectionList = arrayListOf(SectionModel().apply { id = 2; name = "Service" }, SectionModel().apply { id = 1; name = "Food" })
        INForm = ArrayList(ins.map { inReport -> OutDataModel().apply { activityId = 10; reportId = inReport; seenClientAnswerMasterId = report } })
    }

    @Test
    fun outFeedbackIsSavedWithSectionsAndInRowsAndReadNewestFirst() {
        FeedbackOutDao.saveModels(arrayListOf(out(100, "Unresolved", 500, 501), out(101, "Resolved", 502)))

        val list = FeedbackOutDao.getByActivity(10)
        // The later-saved, higher-numbered report comes first.
        assertEquals(listOf(101, 100), list.map { it.reportId })
        // Sections keep their saving order, not their ids.
        assertEquals(listOf("Service", "Food"), list[1].sectionList.map { it.name })
        assertEquals(listOf(500, 501), list[1].INForm.map { it.reportId })
        assertEquals(listOf(502), list[0].INForm.map { it.reportId })
        assertTrue(list[0].IsOut && !list[0].IsActioned)
        assertEquals(87.5f, list[0].PI)
        // Only report 100 is Unresolved.
        assertEquals(listOf(100), FeedbackOutDao.getUnresolved(10).map { it.reportId })
        assertTrue(FeedbackOutDao.getByActivity(11).isEmpty())
        assertTrue(FeedbackOutDao.getUnresolved(11).isEmpty())
    }

    @Test
    fun savingAgainUpdatesTheRowAndKeepsItsSections() {
        FeedbackOutDao.saveModels(arrayListOf(out(100, "Unresolved", 500)))
        FeedbackOutDao.saveModels(arrayListOf(out(100, "Resolved", 500).apply { sectionList = arrayListOf() }))

        val list = FeedbackOutDao.getByActivity(10)
        assertEquals(1, list.size)
        assertEquals("Resolved", list[0].answerStatus)
        // The sections of the first save remain, neither removed nor doubled, and IN row 500 is
        // still one row.
        assertEquals(listOf("Service", "Food"), list[0].sectionList.map { it.name })
        assertEquals(1, count("FeedbackListIn"))
        assertTrue(FeedbackOutDao.getUnresolved(10).isEmpty())
    }

    @Test
    fun saveModelSavesInRatherThanInFormWithoutSections() {
        val model = out(100, "Unresolved", 500).apply { IN = arrayListOf(OutDataModel().apply { activityId = 10; reportId = 600; seenClientAnswerMasterId = 100 }) }
        FeedbackOutDao.saveModel(model)

        val saved = FeedbackOutDao.getByActivity(10)[0]
        // saveModel wrote only the IN rows and no sections.
        assertEquals(listOf(600), saved.INForm.map { it.reportId })
        assertTrue(saved.sectionList.isEmpty())
        FeedbackOutDao.saveModel(model.apply { IN = null })
        // With IN cleared, saving again adds row 500 from INForm beside 600; the ids are sorted
        // because their read order is not asserted.
        assertEquals(listOf(500, 600), FeedbackOutDao.getByActivity(10)[0].INForm.map { it.reportId }.sorted())
    }

    @Test
    fun aSaveThatFailsPartWayEndsItsTransaction() {
        // A null INForm makes saveModels throw part way; the check after it needs the transaction
        // to have ended.
        assertThrows(NullPointerException::class.java) { FeedbackOutDao.saveModels(arrayListOf(out(100, "Unresolved").apply { INForm = null })) }
        assertFalse(db.inTransaction())
        // A null establishment type makes saveAll store no row and return without throwing, again
        // leaving no transaction open.
        EstablishmentDao.saveAll(arrayListOf(establishment(4, "Alpha").apply { establishmentType = null }), 10)
        assertFalse(db.inTransaction())
        assertEquals(0, count("Establishment"))
    }
}
