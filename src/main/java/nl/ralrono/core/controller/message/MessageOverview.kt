/*
 * Shows the notification list as a fragment with pull-to-refresh. When there are cached
 * CoreDataStorage.notifications, onResume shows them at once; when there are none, it shows a
 * progress dialog. In both cases it then fetches again through CoreApi.getAllNotifications. When
 * that call returns, the refresh spinner is stopped, setupList rebuilds the list from the store
 * and the dialog is hidden. Swiping down runs the same fetch.
 */
package nl.ralrono.core.controller.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class MessageOverview: ApplicationFragment()
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // The layout is inflated with no parent, so its root takes no layout parameters from the
        // container.
        return inflater.inflate(R.layout.message_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        globalContext.title = ""
        setupRefreshListener()
    }


////////////////// MARK: Fetch data
////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun fetchData()
    {
        CoreApi.getAllNotifications {
            // The callback can arrive after the fragment has left its activity. At that point view
            // is null and the !! calls below would throw, so it returns early.
            if(!isAdded)
                return@getAllNotifications
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)!!.isRefreshing = false
            setupList()
            DialogHelper.hideProgressDialog()
        }
    }


////////////////// MARK: List data
////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setupList()
    {
        // An empty store shows the placeholder text in place of the list. Each non-empty call
        // attaches a new MessageAdapter, which reads the store on every bind.
        if(CoreDataStorage.notifications.isEmpty())
        {
            view?.findViewById<RecyclerView>(R.id.message_list)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.placeholder)!!.visibility = View.VISIBLE
        }
        else
        {
            view?.findViewById<RecyclerView>(R.id.message_list)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.placeholder)!!.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.message_list)!!.layoutManager = LinearLayoutManager(globalContext)
            view?.findViewById<RecyclerView>(R.id.message_list)!!.adapter = MessageAdapter()
        }
    }


////////////////// MARK: Refresh listener
////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setupRefreshListener()
    {
        // Called from onViewCreated, where the fragment's view is already set; the !! throws if it
        // is not.
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)!!.setOnRefreshListener { fetchData() }
    }


////////////////// MARK: Life cycle
////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onResume()
    {
        super.onResume()
        if(CoreDataStorage.notifications.isEmpty())
            DialogHelper.showProgressDialog()
        else
            setupList()
        fetchData()
    }
}
