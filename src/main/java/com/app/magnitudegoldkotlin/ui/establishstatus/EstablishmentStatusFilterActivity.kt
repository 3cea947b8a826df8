/*
 * Takes group titles, the statuses under each title and the preselected ids from the intent, shows
 * them in an expandable list and returns the ids of the checked statuses.
 */
package com.app.magnitudegoldkotlin.ui.establishstatus

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import app.establishment.status.StatusExpandableAdapter
import com.magnitudegold.data.StatusListModel
import com.magnitudegold.rb.R

/**
 * Shows the statuses under their group titles and returns the ids of the checked ones as comma text.
 */
class EstablishmentStatusFilterActivity : AppCompatActivity() {

    /**
     * The statuses map arrives as a Serializable extra, read with the deprecated call and cast
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_establishment_status_filter)
        val titles = intent.getStringArrayListExtra(EXTRA_TITLES)!!
        val statuses = intent.getSerializableExtra(EXTRA_STATUSES) as HashMap<String, List<StatusListModel>>
        // Missing preselected ids are treated as empty text.
        val selectedIds = intent.getStringExtra(EXTRA_SELECTED_IDS) ?: ""
        findViewById<ExpandableListView>(R.id.statusList)
            .setAdapter(StatusExpandableAdapter(this, titles, this, statuses, selectedIds))
        findViewById<Button>(R.id.doneButton).setOnClickListener {
            // Ids come in title order, then list order within a title; every title needs a list in
            // statuses, or the !! throws.
            val ids = titles.flatMap { statuses[it]!! }.filter { it.isChecked }.map { it.statusId }
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_IDS, ids.joinToString(",")))
            finish()
        }
    }

    companion object {
        const val EXTRA_TITLES = "titles"
        const val EXTRA_STATUSES = "statuses"
        const val EXTRA_SELECTED_IDS = "selectedStatusIds"
    }
}
