/*
 * Shows the user's sickness reports. When its view is created, it sets up the shared activity
 * toolbar and makes the plus button open the request form. It then asks CoreApi for all sickness
 * requests while a progress dialog is shown. When the answer arrives, setupList either attaches
 * SicknessAdapter, which reads CoreDataStorage.sickness, or shows a placeholder when that list is
 * empty, so the screen shows whatever the storage holds at that moment.
 */
package nl.ralrono.core.controller.more.sick

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class SicknessOverview : ApplicationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sickness_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is written into the activity's toolbar, and the activity's own title is
        // cleared so that only the custom title is visible.
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Ziekte"
        globalContext.title = ""
        globalContext.showBackButton()

        // The plus button lives in the activity toolbar rather than in this fragment's layout, so
        // it is looked up through globalContext and shown from here.
        globalContext.findViewById<ImageView>(R.id.plus_btn).isVisible = true

        globalContext.findViewById<ImageView>(R.id.plus_btn).setOnClickListener {
            navController.navigate(R.id.action_sicknessOverview_to_sicknessRequestScreen)
        }

        // The dialog is hidden at the start of the callback, before the view check, so it is also
        // dismissed when the user has already left the screen.
        DialogHelper.showProgressDialog()
        CoreApi.getAllSicknessRequests() {
            DialogHelper.hideProgressDialog()
            // The answer can come after the user left the screen and its view is gone.
            if (this.view == null) return@getAllSicknessRequests

            setupList()
        }

    }

    /**
     * Called only from the request callback after the view check, which is what lets the view!!
     * calls here rely on a view being present.
     */
    private fun setupList(){
        if(CoreDataStorage.sickness.isNotEmpty()){
            view!!.findViewById<TextView>(R.id.placeholder).isVisible = false
            view!!.findViewById<RecyclerView>(R.id.sickness_list).isVisible = true

            view!!.findViewById<RecyclerView>(R.id.sickness_list).layoutManager = LinearLayoutManager(
                globalContext)
            // A fresh adapter is attached on every load, and it reads the shared list again each
            // time a row is bound.
            view!!.findViewById<RecyclerView>(R.id.sickness_list).adapter = SicknessAdapter()
        } else {
            view!!.findViewById<TextView>(R.id.placeholder).isVisible = true
            view!!.findViewById<RecyclerView>(R.id.sickness_list).isVisible = false
        }
    }
}
