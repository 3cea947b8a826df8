/*
 * Opens the app's SQLite database when the process starts and keeps it, with the application
 * itself, in companion fields that DAOs, screens and tests read. DatabaseHelper creates every
 * table on the first open of MagnitudeGold.db, each with an autoincrement Id. Nothing may reach
 * database before onCreate has run, because the field starts null and the DAOs use it with !!.
 */
package com.app.magnitudegoldkotlin

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The application: opens the app's database, which the DAOs reach through [database].
 */
class MagnitudeGoldApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance is set first because DbUtil reads the preferences through it.
        instance = this
        // writableDatabase runs DatabaseHelper.onCreate when the database file does not exist yet.
        database = DatabaseHelper(this).writableDatabase
    }

    /** Creates every table that the DAOs read or write. */
    class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "MagnitudeGold.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // FeedbackListOut and FeedbackListIn share one column list, which lets FeedbackInDao
            // write its rows with FeedbackOutDao's ContentValues.
            val feedbackColumns = "ActivityId INTEGER, StatusInital TEXT, AnswerStatus TEXT, AppUserId INTEGER, " +
                    "CaptureDate TEXT, ChildId TEXT, ContactDetails TEXT, ContactGropName TEXT, ContactMasterId INTEGER, " +
                    "DisplayText TEXT, EstablishmentId INTEGER, EstablishmentName TEXT, FeedbackSubmitted INTEGER, " +
                    "FormType TEXT, IsActioned INTEGER, isDisable INTEGER, IsOut INTEGER, IsOutStanding INTEGER, " +
                    "IsRecursion INTEGER, IsResend INTEGER, IsTransferred INTEGER, Latitude TEXT, Longitude TEXT, " +
                    "MobiLink TEXT, PI REAL, ReportId INTEGER, RowNum INTEGER, SeenClientAnswerMasterId INTEGER, " +
                    "SmileType TEXT, UnreadAction INTEGER, UserName TEXT, UpdatedOn TEXT, StatusId INTEGER, " +
                    "StatusName TEXT, StatusImage TEXT, StatusTime TEXT, StatusCounter TEXT, LastChat TEXT, " +
                    "LastChatBy TEXT, TimeOffSet INTEGER, IsFlag INTEGER, isRowExpanded INTEGER, " +
                    "isLastInTypeRow INTEGER, isFirstInTypeRow INTEGER, isInWithinOut INTEGER, TransferTo TEXT, " +
                    "TransferFrom TEXT, ContactData TEXT, TotalNoOfFail INTEGER"
            val tables = mapOf(
                "Condition" to "QuestionId INTEGER, AND1 TEXT, OR1 TEXT, FormTypeId INTEGER, GroupId INTEGER, SeenclientId INTEGER",
                "Establishment" to "ActivityId INTEGER, EstablishmentId INTEGER, EstablishmentName TEXT, " +
                        "IsAllowToSendEmail INTEGER, IsAllowToSendSMS INTEGER, ContactId INTEGER, IsGroup INTEGER, " +
                        "StatusIconEstablishment INTEGER, FeedbackOnce INTEGER, DynamicSaveButtonText TEXT, " +
                        "TimeOffSet INTEGER, IsInitiatorAsRespondent INTEGER, IsUsingDR INTEGER",
                "EstablishmentUser" to "EstablishmentId INTEGER, UserId INTEGER, UserName TEXT, Name TEXT, " +
                        "EstablishmentType TEXT, SupplierId INTEGER, SupplierName TEXT, IsAreaManager INTEGER",
                "FeedbackBgUpdate" to "ReportId INTEGER, IsOutStanding INTEGER, IsActioned INTEGER, IsTransferred INTEGER, " +
                        "AnswerStatus TEXT, StatusId INTEGER, StatusChangeTime TEXT, UnreadAction INTEGER",
                "FeedbackListOut" to feedbackColumns,
                "FeedbackListIn" to feedbackColumns,
                "Section" to "ReportId INTEGER, SectionId INTEGER, SectionName TEXT",
                "Contact" to "ContactId INTEGER, IsGroup INTEGER, ContactDetail TEXT"
            )
            for ((table, columns) in tables) {
                // Every table gets an autoincrement Id key ahead of its own columns; SectionDao
                // orders by it and FeedbackInDao reads it as id.
                db.execSQL("CREATE TABLE $table (Id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
            }
        }

        /**
         * The schema version is 1; this runs only when a higher version is passed to the helper,
         * and it changes nothing.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        var database: SQLiteDatabase? = null
        /**
         * lateinit, so reading it before onCreate throws.
         */
        lateinit var instance: MagnitudeGoldApp
    }
}
