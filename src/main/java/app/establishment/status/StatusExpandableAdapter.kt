/*
 * Backs an expandable list of status categories, where each group is a title string and each child
 * row shows a StatusListModel's name, a Glide-loaded image and a checkbox. Checked state is kept
 * on the models (isChecked, isEnable), not on the views, so it survives view recycling. A click
 * anywhere on a child row is forwarded to its checkbox, and the checkbox handler updates the model
 * and selectedStatusIds. Group order comes from expandableListTitle, while child lookups go by
 * title into filteredDetail, which init points at the same map as expandableListDetail.
 */
package app.establishment.status

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.magnitudegoldkotlin.ui.establishstatus.EstablishmentStatusFilterActivity
import com.bumptech.glide.Glide
import com.magnitudegold.data.StatusListModel
import com.magnitudegold.rb.R

/**
 * Groups are the titles. Children come from filteredDetail keyed by title. The ids string passed
 * as preselectedStatusIds pre-checks the matching statuses.
 */
class StatusExpandableAdapter(
    context: Context,
    expandableListTitle: ArrayList<String>,
    activity: EstablishmentStatusFilterActivity,
    expandableListDetail: HashMap<String, List<StatusListModel>>,
    preselectedStatusIds: String
) : BaseExpandableListAdapter() {
    private val preselectedStatusIds: String
    private val expandableListTitle: ArrayList<String>
    private val expandableListDetail: HashMap<String, List<StatusListModel>>
    private val context: Context
    /**
     * Changed only by onStatusCheckClick, so statuses pre-checked from preselectedStatusIds are
     * not added here until the user clicks them.
     */
    private var selectedStatusIds: java.util.ArrayList<Int?>? = java.util.ArrayList<Int?>()
    /**
     * Nothing shown reassigns this after init, so it stays the same map instance as
     * expandableListDetail.
     */
    private var filteredDetail: HashMap<String, List<StatusListModel>>

    /**
     * The group's title picks the child list; the !! throws if filteredDetail has no entry for
     * that title, and an index past the list's end throws too.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        return filteredDetail.get(expandableListTitle[listPosition])!!
            .get(expandedListPosition)
    }

    /**
     * Ids are positions within one group, so they repeat across groups, which is why hasStableIds
     * returns false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var convertView: View? = convertView
        val statusItem = getChild(listPosition, expandedListPosition) as StatusListModel
        if (convertView == null) {
            val layoutInflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.activity_status_child, null)
        }
        val expandedListTextView = convertView!!
            .findViewById<TextView>(R.id.listTitleChild)
        val rowStatusImage = convertView
            .findViewById<ImageView>(R.id.rowStatusImage)
        expandedListTextView.text = statusItem.getStatusName()
        Glide.with(context).load(statusItem.getStatusImage()).into(rowStatusImage)
        val constaLayout = convertView
            .findViewById<ConstraintLayout>(R.id.constaLayout)
        val checkValue =
            convertView.findViewById<AppCompatCheckBox>(R.id.checkValue)
        // Clicking the row performs a checkbox click, so the checkbox toggles first and then the
        // same handler runs as for a direct tap.
        constaLayout.setOnClickListener { v: View? -> onGroupRowClick(checkValue, v) }
        // pre-check statuses listed in the passed ids once, then disable re-applying
        if (preselectedStatusIds.isNotEmpty() && preselectedStatusIds.split(",").any { it.trim() == statusItem.getStatusId().toString() }) {
            // Pre-checking needs isEnable. Unchecking also clears isEnable, so a status the user
            // cleared stays cleared on the next bind. The match is on whole ids of the comma
            // separated ids string.
            if (!statusItem.isChecked && statusItem.isEnable) {
                statusItem.isChecked = true
                statusItem.isEnable = false
                // Since isEnable is now false, the re-bind this refresh triggers skips this
                // branch, so it does not loop.
                notifyDataSetChanged()
            }
        }
        // Set on every bind because a recycled view still shows the previous row's checkbox state;
        // the listener is replaced too, so it refers to the current statusItem.
        checkValue.isChecked = statusItem.isChecked
        checkValue.setOnClickListener { v: View? ->
            onStatusCheckClick(
                checkValue,
                statusItem,
                v
            )
        }
        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // Same title lookup as getChild, with the same !! failure when the title is missing.
        return filteredDetail.get(expandableListTitle[listPosition])!!.size
    }

    override fun getGroup(listPosition: Int): Any {
        return expandableListTitle[listPosition]
    }

    override fun getGroupCount(): Int {
        return expandableListTitle.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var convertView: View? = convertView
        val listTitle = expandableListTitle[listPosition]
        if (convertView == null) {
            val layoutInflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.activity_status_group, null)
        }
        val listTitleTextView =
            convertView!!.findViewById<TextView>(R.id.listTitle)
        val ivGroupIndicator =
            convertView.findViewById<ImageView>(R.id.ivGroupIndicator)
        listTitleTextView.setTypeface(null, Typeface.BOLD)
        listTitleTextView.text = listTitle
        // The drop-down arrow marks an expanded group and the drop-up arrow marks a collapsed one.
        if (isExpanded) ivGroupIndicator.setImageResource(R.drawable.ic_baseline_arrow_drop_down_24) else ivGroupIndicator.setImageResource(
            R.drawable.ic_baseline_arrow_drop_up_24
        )
        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    private fun onGroupRowClick(checkbox: AppCompatCheckBox, v: View?) {
        checkbox.performClick()
    }

    private fun onStatusCheckClick(
        checkbox: AppCompatCheckBox,
        statusModel: StatusListModel,
        v: View?
    ) {
        // The checkbox has already toggled when its listener runs, so isChecked is the new state:
        // an unchecked box that is tapped reads true here and its id is added.
        if (checkbox.isChecked) {
            selectedStatusIds!!.add(statusModel.getStatusId())
            statusModel.isChecked = true
        } else {
            statusModel.isChecked = false
            // Clearing isEnable stops the preselection branch in getChildView from checking this
            // status again on a later bind.
            statusModel.isEnable = false
            selectedStatusIds!!.remove(statusModel.getStatusId())
        }
    }

    init {
        this.context = context
        this.expandableListTitle = expandableListTitle
        this.expandableListDetail = expandableListDetail
        this.preselectedStatusIds = preselectedStatusIds
        // Both fields now refer to one map, so an entry changed through either one is seen by
        // getChild.
        filteredDetail = this.expandableListDetail
    }
}
