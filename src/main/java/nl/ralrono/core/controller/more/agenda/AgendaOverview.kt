/*
 * Lists the agenda items held in CoreDataStorage.agendaItems, or shows a placeholder when there
 * are none. onViewCreated sets the toolbar title, shows a progress dialog and hooks up
 * pull-to-refresh. onResume, which runs after it, fetches the items through
 * CoreApi.getAgendaItems, and its callback hides that dialog and calls setupList. A
 * pull-to-refresh runs the same fetch again and also stops the refresh spinner.
 */
package nl.ralrono.core.controller.more.agenda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.getGlobalContext

class AgendaOverview :  ApplicationFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, no layout params are taken from the container.
        return inflater.inflate(R.layout.agenda_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getGlobalContext().setTitle("")
        getGlobalContext().findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Personeelsagenda"
        getGlobalContext().showBackButton()
        // This dialog is hidden by the getAgendaItems callback started in onResume.
        DialogHelper.showProgressDialog()
        // Each pull fetches the items again. The spinner is stopped only once the answer arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            CoreApi.getAgendaItems(){
                DialogHelper.hideProgressDialog()
                // The answer can come after the user left the screen and its view is gone.
                if (this.view == null) return@getAgendaItems
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                setupList()
            }
        }
    }

    /**
     * A new adapter is set on every call. An empty list shows the placeholder and hides the
     * RecyclerView.
     */
    fun setupList() {
        val hasItems = CoreDataStorage.agendaItems.isNotEmpty()
        if(hasItems) {
            requireView().findViewById<RecyclerView>(R.id.agenda_list).layoutManager = LinearLayoutManager(getGlobalContext())
            requireView().findViewById<RecyclerView>(R.id.agenda_list).adapter = AgendaAdapter()
            requireView().findViewById<TextView>(R.id.placeholder).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.agenda_list).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.agenda_list).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first display and the return from an event, so
        // changes made there show up in the list.
        CoreApi.getAgendaItems(){
            DialogHelper.hideProgressDialog()
            // The answer can come after the user left the screen and its view is gone.
            if (this.view == null) return@getAgendaItems
            setupList()
        }
    }
}
