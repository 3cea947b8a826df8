/*
 * Shows loaded users as checkable rows, with a name filter and a footer row that asks the activity
 * for the next page. allUsers holds every loaded user, and filteredUsers is what is displayed: the
 * same list while the search is empty, otherwise a new list built by UserFilter. Checked state
 * lives on the user models, and selectedUserIds collects the chosen ids. Behaviour depends on the
 * activity's isSingleSelection, isLoadMore, currentPage, totalPages and preselectedUserIds, so
 * those must be set before rows bind.
 */
package app.establishment.user

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.app.core.databinding.RowRecyclerviewFooterBinding
import com.app.core.databinding.RowSelectEstablishmentBinding
import app.database.utils.DbUtil
import com.app.magnitudegoldkotlin.ui.establishmentuser.EstablishmentUserActivity
import com.magnitudegold.data.ActivityEstablishmentUser
import android.content.Context

class EstablishmentUserAdapter(mContext: Context, activity: EstablishmentUserActivity, users: ArrayList<ActivityEstablishmentUser>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    var context: Context = mContext
    var allUsers: ArrayList<ActivityEstablishmentUser> = users
    var filteredUsers: ArrayList<ActivityEstablishmentUser> = ArrayList()
    /**
     * Each onCreateViewHolder overwrites this with its new row binding, so it only refers to the
     * most recently inflated row; every holder keeps its own binding.
     */
    lateinit var rowSelectEstablishmentBinding: RowSelectEstablishmentBinding
    var activity: EstablishmentUserActivity
    /**
     * In multi-select mode, id 0 at index 0 means the select-all row is checked.
     */
    var selectedUserIds: ArrayList<Int>? = ArrayList()
    /**
     * HashSet.add returns false for an id already present, which makes the pre-check in
     * onBindViewHolder apply once per user.
     */
    private val preCheckedUserIds = HashSet<Int>()

    // 0 is the loading footer on the last row, 1 is a user row
    override fun getItemViewType(position: Int): Int {
        // The footer type appears only when loading more is on, the network is available and
        // currentPage has not passed totalPages; then only the last position, for example 19 of 20
        // rows, gets type 0.
        return if (!activity.isLoadMore) {
            1
        } else if (activity.isLoadMore && !DbUtil.isNetworkAvailable(context)) {
            1
        } else if (activity.currentPage > activity.totalPages) {
            1
        } else {
            if (position == filteredUsers.size - 1) 0 else 1
        }
    }

    override fun getItemCount(): Int {
        // The count is the displayed list only, so the footer takes the last user's position and
        // does not add an extra row.
        return filteredUsers.size
    }

    override fun getFilter(): Filter {
        return UserFilter()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) {
            holder.mBinding.nameText.text = filteredUsers[position].name
            // The checkbox carries the user's id, so the click handlers read the id from the view
            // rather than from the position.
            holder.mBinding.selectCheckBox.tag = filteredUsers[position].userId
            holder.mBinding.rowLayout.setOnClickListener { v -> onRowClickListener(holder, v) }
            val assignedIds: CharSequence? = activity.preselectedUserIds
            // A user is pre-checked when its id is one of the comma separated preselectedUserIds.
            // This happens on its first bind only, so the ids are added as rows scroll into view
            // and the user can still uncheck them.
            if (assignedIds != null && assignedIds.length > 0 && assignedIds.split(",").any { it.trim() == filteredUsers[position].userId.toString() } && preCheckedUserIds.add(filteredUsers[position].userId)) {
                filteredUsers[position].isChecked = true
                selectedUserIds!!.add(filteredUsers[position].userId)
            }
            // Set on every bind, because a recycled row still shows its previous user's checkbox
            // state.
            holder.mBinding.selectCheckBox.isChecked = filteredUsers[position].isChecked
            holder.mBinding.selectCheckBox.setOnClickListener { v -> onCheckBoxClick(holder, v) }
        } else if (holder is FooterViewHolder) {
            // Binding the footer is what requests the next page, so loading is driven by scrolling
            // to the end.
            if (activity.isLoadMore) activity.loadUsers("", false, false)
        }
    }

    private fun onRowClickListener(holder: RecyclerView.ViewHolder, v: View) {
        (holder as UserViewHolder).mBinding.selectCheckBox.performClick()
    }

    private fun onCheckBoxClick(holder: RecyclerView.ViewHolder, v: View) {
        if (activity.isSingleSelection) {
            // only one user may stay selected: clear the previous one first
            if (selectedUserIds != null) {
                if (selectedUserIds!!.size > 0) {
                    for (i in 0 until allUsers.size) {
                        // Only the first stored id is looked up, among all loaded users, so a
                        // user that the name filter hides is cleared too.
                        val id = selectedUserIds!![0]
                        if (id == allUsers[i].userId) {
                            allUsers[i].isChecked = false
                            // The id is removed only when a loaded user has it. For example, with
                            // [7] selected, tapping user 9 clears 7 and leaves [9], while tapping
                            // 7 again clears it here and the later remove finds nothing.
                            selectedUserIds!!.removeAt(0)
                            break
                        }
                    }
                }
            }
            val checkbox = v as CheckBox
            if (checkbox.isChecked) {
                selectedUserIds!!.add(checkbox.tag as Int)
                filteredUsers[(holder as UserViewHolder).getAdapterPosition()].isChecked = true
                // A full refresh is needed so the previously selected row, which may be anywhere
                // in the list, redraws unchecked.
                notifyDataSetChanged()
            } else {
                filteredUsers[(holder as UserViewHolder).getAdapterPosition()].isChecked = false
                selectedUserIds!!.remove(checkbox.tag)
                notifyDataSetChanged()
            }
        } else {
            // the row tagged 0 selects or clears all users
            if (v.tag == 0) {
                val isChecked = (v as CheckBox).isChecked
                // Marker id 0 is stored first and only once, so the other branch can take it off
                // with removeAt(0).
                selectedUserIds = ArrayList()
                if (isChecked) {
                    selectedUserIds!!.add(0)
                }
                filteredUsers[0].isChecked = isChecked
                for (i in 0 until filteredUsers.size) {
                    filteredUsers[i].isChecked = isChecked
                    // Id 0 is skipped because the marker was already added once. Checking
                    // select-all with users 0, 4 and 5 shown gives [0, 4, 5], and unchecking it
                    // gives [].
                    if (isChecked && filteredUsers[i].userId != 0) {
                        selectedUserIds!!.add(filteredUsers[i].userId)
                    }
                }
                notifyDataSetChanged()
            } else {
                // Checking any single user clears the select-all row, which is allUsers[0] even
                // while the name filter hides it.
                if (selectedUserIds!!.contains(0)) {
                    selectedUserIds!!.removeAt(0)
                    allUsers[0].isChecked = false
                }
                val checkbox = v as CheckBox
                if (checkbox.isChecked) {
                    selectedUserIds!!.add(checkbox.tag as Int)
                    filteredUsers[(holder as UserViewHolder).getAdapterPosition()].isChecked = true
                    notifyDataSetChanged()
                } else {
                    filteredUsers[(holder as UserViewHolder).getAdapterPosition()].isChecked = false
                    selectedUserIds!!.remove(checkbox.tag)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * getItemViewType returns only 0 or 1; any other type would leave vh null and fail at the !!.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        var vh: RecyclerView.ViewHolder? = null
        when (viewType) {
            0 -> {
                val footerBinding = RowRecyclerviewFooterBinding.inflate(layoutInflater, parent, false)
                vh = FooterViewHolder(footerBinding)
            }

            1 -> {
                rowSelectEstablishmentBinding = RowSelectEstablishmentBinding.inflate(layoutInflater, parent, false)
                vh = UserViewHolder(rowSelectEstablishmentBinding)
            }
        }
        return vh!!
    }

    inner class FooterViewHolder(rowRecyclerviewFooterBinding: RowRecyclerviewFooterBinding) : RecyclerView.ViewHolder(rowRecyclerviewFooterBinding.getRoot())

    inner class UserViewHolder(val mBinding: RowSelectEstablishmentBinding) : RecyclerView.ViewHolder(mBinding.root)


    inner class UserFilter : Filter() {
        @SuppressLint("DefaultLocale")
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            // This runs on a worker thread, so the rows are only replaced in publishResults.
            val search = charSequence.toString()
            val matches: ArrayList<ActivityEstablishmentUser>
            // An empty search restores allUsers itself rather than a copy, so both fields again
            // share one list.
            if (TextUtils.isEmpty(search)) {
                matches = allUsers
            } else {
                val filteredList = ArrayList<ActivityEstablishmentUser>()
                for (user in allUsers) {
                    // Matching is a case-insensitive substring test, so "an" matches "Anna"; a
                    // user whose name is null makes the !! throw.
                    if (user.getName()!!.toLowerCase().contains(search.toLowerCase())) {
                        filteredList.add(user)
                    }
                }
                matches = filteredList
            }

            val filterResults = FilterResults()
            filterResults.values = matches
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // The results are swapped in here, on the main thread, and the list is then fully
            // redrawn.
            filteredUsers = filterResults.values as ArrayList<ActivityEstablishmentUser>
            notifyDataSetChanged()
        }
    }

    init {
        this.activity = activity
        // Until a non-empty filter runs, both fields refer to the same list instance.
        filteredUsers = allUsers
    }
}
