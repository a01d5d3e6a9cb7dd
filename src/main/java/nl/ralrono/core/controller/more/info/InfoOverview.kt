/*
 * Shows the info and links screen. It starts CoreApi.getInfoAndLinks behind a progress dialog, and
 * on reply setupList reads the pages from CoreDataStorage.infoPages rather than from the callback,
 * then shows either the list with an InfoAdapter or a placeholder.
 */
package nl.ralrono.core.controller.more.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class InfoOverview : ApplicationFragment() {
    override fun onCreateView(inflater: LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        return inflater.inflate(R.layout.info_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text =  "Info en links"
        globalContext.title = ""

        globalContext.showBackButton()

        // The dialog is hidden before the view check, so it never stays up when the screen was
        // left.
        DialogHelper.showProgressDialog()

        CoreApi.getInfoAndLinks {
            DialogHelper.hideProgressDialog()
            // The answer can come after the user left the screen and its view is gone.
            if (this.view == null) return@getInfoAndLinks

            setupList()
        }
    }

    private fun setupList() {
        // Both branches set both views' visibility, so the layout's starting state does not
        // matter; an empty store shows only the placeholder.
        if (CoreDataStorage.infoPages.isNotEmpty()) {
            view?.findViewById<RecyclerView>(R.id.info_list)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.placeholder)!!.visibility = View.GONE

            view?.findViewById<RecyclerView>(R.id.info_list)!!.layoutManager = LinearLayoutManager(globalContext)
            // A new adapter is made on each call; it reads the store directly.
            view?.findViewById<RecyclerView>(R.id.info_list)!!.adapter =
                InfoAdapter()
        } else {
            view?.findViewById<RecyclerView>(R.id.info_list)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.placeholder)!!.visibility = View.VISIBLE
        }
    }
}
