/*
 * Checks that Robolectric starts the application class named in the manifest, and that its static
 * database is already open and holds the expected tables.
 */
package com.app.magnitudegoldkotlin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MagnitudeGoldAppTest {

    @Test
    fun startsFromTheManifestWithItsDatabaseOpen() {
        assertTrue(RuntimeEnvironment.getApplication() is MagnitudeGoldApp)
        val tables = ArrayList<String>()
        // Lists every table name from sqlite_master, sorted by name.
        MagnitudeGoldApp.database!!.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null).use {
            while (it.moveToNext()) tables.add(it.getString(0))
        }
        // SQLite creates sqlite_sequence and Android creates android_metadata on their own, so
        // both are removed before the app's eight tables are compared.
        assertEquals(listOf("Condition", "Contact", "Establishment", "EstablishmentUser", "FeedbackBgUpdate",
            "FeedbackListIn", "FeedbackListOut", "Section"), tables - "android_metadata" - "sqlite_sequence")
    }
}
