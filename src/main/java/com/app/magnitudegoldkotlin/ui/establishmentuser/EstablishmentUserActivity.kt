/*
 * Lets the user pick users of one establishment from the EstablishmentUser table. loadUsers counts
 * the matches, reads one page of PAGE_SIZE rows and posts it to a callback built on liveData. The
 * observer on liveData runs showPage, which appends the rows, moves currentPage on and sets
 * isLoadMore. Search text refilters through the adapter, and Done returns the chosen ids under
 * EXTRA_SELECTED_IDS.
 */
package com.app.magnitudegoldkotlin.ui.establishmentuser

import android.content.Intent
import android.database.DatabaseUtils
import android.database.SQLException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.establishment.user.EstablishmentUserAdapter
import app.establishment.user.MainModelCallback
import com.app.magnitudegoldkotlin.MagnitudeGoldApp
import com.magnitudegold.data.ActivityEstablishmentUser
import com.magnitudegold.data.MainModel
import com.magnitudegold.rb.R

/**
 * Lists the users of one establishment a page at a time, filters them by name and returns the
 * selected user ids as comma text.
 */
class EstablishmentUserActivity : AppCompatActivity() {
    /**
     * False while a page is being read; showPage sets it true only while pages remain.
     */
    var isLoadMore = false
    var currentPage = 1
    var totalPages = 0
    var preselectedUserIds: String? = null
    var isSingleSelection = false

    lateinit var adapter: EstablishmentUserAdapter
    private lateinit var progressBar: ProgressBar
    private var establishmentId = 0
    private val users = ArrayList<ActivityEstablishmentUser>()
    private val liveData = MutableLiveData<MainModel>()
    private val callback = MainModelCallback(liveData)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_establishment_user)
        establishmentId = intent.getIntExtra(EXTRA_ESTABLISHMENT_ID, 0)
        isSingleSelection = intent.getBooleanExtra(EXTRA_SINGLE_SELECTION, false)
        preselectedUserIds = intent.getStringExtra(EXTRA_SELECTED_IDS)
        progressBar = findViewById(R.id.progressBar)

        adapter = EstablishmentUserAdapter(this, this, users)
        val userList = findViewById<RecyclerView>(R.id.userList)
        userList.layoutManager = LinearLayoutManager(this)
        userList.adapter = adapter

        // Pages arrive here on the main thread, tied to this activity's lifecycle.
        liveData.observe(this) { page -> showPage(page) }
        findViewById<EditText>(R.id.searchText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                adapter.filter.filter(s)
            }
        })
        findViewById<Button>(R.id.doneButton).setOnClickListener {
            // Id 0 belongs to the Select all row, so it is dropped, and repeats are removed: ids
            // 5, 0, 5 and 8 give "5,8".
            val ids = adapter.selectedUserIds!!.filter { it != 0 }.distinct().joinToString(",")
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_IDS, ids))
            finish()
        }
        // The first load is a refresh with an empty search, so every named user of the
        // establishment is listed.
        loadUsers("", true, true)
    }

    /**
     * Reads page [currentPage] of the establishment's users whose name contains [search] and hands
     * it to the callback once the caller has returned. [refresh] starts again at page 1.
     */
    fun loadUsers(search: String, refresh: Boolean, showProgress: Boolean) {
        // A refresh empties the list and goes back to page 1 before reading.
        if (refresh) {
            users.clear()
            currentPage = 1
            adapter.notifyDataSetChanged()
        }
        if (showProgress) progressBar.visibility = View.VISIBLE
        // no further page is asked for until this one has arrived
        isLoadMore = false
        val db = MagnitudeGoldApp.database!!
        val selection = " FROM EstablishmentUser WHERE EstablishmentId=? AND Name LIKE ?"
        // The search is wrapped in %, so it matches anywhere in Name; an empty search matches
        // every non-null name.
        val args = arrayOf(establishmentId.toString(), "%$search%")
        try {
            val page = MainModel()
            val count = DatabaseUtils.longForQuery(db, "SELECT COUNT(*)$selection", args)
            // Rounds the count up to whole pages: 45 users give (45 + 19) / 20 = 3 pages, and 0
            // users give 0.
            page.totalPages = ((count + PAGE_SIZE - 1) / PAGE_SIZE).toInt()
            page.users = ArrayList()
            // OFFSET skips the pages before currentPage, so page 3 starts after (3 - 1) * 20 = 40
            // rows; ORDER BY Name keeps pages stable between calls.
            db.rawQuery("SELECT *$selection ORDER BY Name LIMIT ? OFFSET ?",
                args + PAGE_SIZE.toString() + ((currentPage - 1) * PAGE_SIZE).toString()).use { cursor ->
                while (cursor.moveToNext()) {
                    val user = ActivityEstablishmentUser()
                    user.establishmentId = establishmentId
                    user.userId = cursor.getInt(cursor.getColumnIndex("UserId"))
                    user.name = cursor.getString(cursor.getColumnIndex("Name"))
                    page.users.add(user)
                }
            }
            // Posted to the main looper, so the page is delivered after this call has returned.
            Handler(Looper.getMainLooper()).post { callback.onSuccess(page) }
        } catch (e: SQLException) {
            callback.onError(e.message)
        }
    }

    private fun showPage(page: MainModel) {
        progressBar.visibility = View.GONE
        // A Select all row with user id 0 heads the list only in multiple selection, and only when
        // the first page has rows.
        if (!isSingleSelection && users.isEmpty() && page.users.isNotEmpty()) {
            val selectAll = ActivityEstablishmentUser()
            selectAll.userId = 0
            selectAll.name = getString(R.string.select_all)
            users.add(selectAll)
        }
        users.addAll(page.users)
        totalPages = page.totalPages
        // With 3 pages, showing page 3 moves currentPage to 4, so isLoadMore becomes false.
        currentPage++
        isLoadMore = currentPage <= totalPages
        adapter.notifyDataSetChanged()
    }

    companion object {
        const val EXTRA_ESTABLISHMENT_ID = "establishmentId"
        const val EXTRA_SINGLE_SELECTION = "isSingleSelection"
        const val EXTRA_SELECTED_IDS = "selectedUserIds"
        const val PAGE_SIZE = 20
    }
}
