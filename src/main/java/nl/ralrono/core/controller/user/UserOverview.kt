/*
 * Shows the employee list in a RecyclerView with a live search box and pull-to-refresh, all fed
 * from the shared CoreDataStorage.employees list. onViewCreated wires both listeners, then either
 * shows the cached list or, when it is empty, opens a progress dialog and fetches. Every path ends
 * the same way: filteredUsers is replaced with a new list and setupList builds a fresh adapter
 * around it.
 */
package nl.ralrono.core.controller.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.EmployeeUser
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class UserOverview : ApplicationFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.user_overview, null)
    }

    /**
     * Rows currently on screen; the search watcher, refreshData and the first load each replace it
     * wholesale rather than editing it in place.
     */
    var filteredUsers = mutableListOf<EmployeeUser>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty or whitespace-only query restores the full cached list instead of
                // filtering.
                if (s.isNullOrBlank()) {
                    filteredUsers = CoreDataStorage.employees.toMutableList()
                    requireView().findViewById<RecyclerView>(R.id.users_list).adapter?.notifyDataSetChanged()
                    setupList()
                }
                else {
                    // Case-insensitive match on name, job function, location or department
                    filteredUsers = CoreDataStorage.employees.filter {
                        // For example the query "jan" keeps an employee whose last_name is
                        // "Jansen", since both sides are lowercased before the substring test.
                        it.first_name.string.lowercase().contains(s.toString().lowercase()) ||
                                it.job_function.string.lowercase().contains(s.toString().lowercase()) ||
                                it.location.display_value.toString().lowercase().contains(s.toString().lowercase()) ||
                                it.department.string.lowercase().contains(s.toString().lowercase()) ||
                                it.last_name.string.lowercase().contains(s.toString().lowercase())
                    }.toMutableList()
                    setupList()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            refreshData()
        }

        // A null or empty cache means nothing is loaded yet, so the user waits on a dialog while
        // refreshData fetches; otherwise the cached list shows at once with no network call.
        if (CoreDataStorage.employees.isNullOrEmpty()){
            DialogHelper.showProgressDialog()
            refreshData()
        }
        else {
            filteredUsers = CoreDataStorage.employees.toMutableList()
            setupList()
        }
    }

    private fun refreshData() {
        CoreApi.getAllEmployees {
            // The response may arrive after the user has left this screen, and without this guard
            // requireView would throw.
            if (!isAdded) return@getAllEmployees
            filteredUsers = CoreDataStorage.employees.toMutableList()
            setupList()
            // Ends both the swipe spinner and the first-load dialog, whichever one started this
            // refresh.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            DialogHelper.hideProgressDialog()
        }
    }
    private fun setupList() {
        requireView().findViewById<RecyclerView>(R.id.users_list).layoutManager = LinearLayoutManager(globalContext)
        // A new adapter is built on each call because filteredUsers is swapped for a new list, not
        // updated in place.
        requireView().findViewById<RecyclerView>(R.id.users_list).adapter = UserAdapter(filteredUsers)
    }
}
