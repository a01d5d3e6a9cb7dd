/*
 * Shows the user's declarations on one screen with three tabs (open, approved and rejected), each
 * backed by a list in CoreDataStorage.declaration. On view creation it sets the toolbar title,
 * shows a progress dialog and asks CoreApi for all declarations; the callback then shows the open
 * list. Each tab click recolours the three tab labels, stores the matching list in filteredResults
 * and calls setupList. setupList either shows a placeholder for an empty list or builds a fresh
 * DeclarationAdapter. isOpenActive is passed as the adapter's showStatus flag, so the state column
 * appears only on the open tab.
 */
package nl.ralrono.core.controller.more.declaration

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import nl.ralrono.core.model.Declaration
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.showBackButton

class DeclarationOverview : ApplicationFragment() {
    /**
     * Holds the list currently on screen. Each tab switch replaces it with a reference taken from
     * CoreDataStorage, and only setupList reads it.
     */
    var filteredResults : List<Declaration> = listOf()

    /**
     * True while the open tab is selected. It is forwarded to DeclarationAdapter as showStatus, so
     * only the open list shows the state column.
     */
    var isOpenActive = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.declaration_absence_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title goes into a custom TextView inside the activity's toolbar, reached through
        // globalContext. The activity title is blanked.
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Declaraties"
        globalContext.title = ""
        globalContext.showBackButton()

        // The dialog is hidden in the callback before the list is built. The open tab loads first,
        // matching isOpenActive's initial true.
        DialogHelper.showProgressDialog()
        CoreApi.getAllDeclarations {
            DialogHelper.hideProgressDialog()
            // The answer can come after the user left the screen and its view is gone.
            if (this.view == null) return@getAllDeclarations
            filteredResults = CoreDataStorage.declaration.open
            setupList()
        }

        // Tab listeners are attached right away, before the API answers, so tapping a tab early
        // shows whatever CoreDataStorage already holds at that moment.
        setupSegmentControl()

        // The plus button belongs to the activity, not to this fragment's view. Here it is made
        // visible and wired to open the declaration request screen.
        globalContext.findViewById<ImageView>(R.id.plus_btn).visibility = View.VISIBLE
        globalContext.findViewById<ImageView>(R.id.plus_btn).setOnClickListener {
            navController.navigate(R.id.action_declarationOverview_to_declarationRequestScreen)
        }
    }

    /**
     * All three handlers follow the same steps: set isOpenActive, highlight the tapped label with
     * white text on segmented_selected, clear the background and dim the text of the other two,
     * then load the matching list and rebuild. Example: tapping rejected sets isOpenActive to
     * false and filteredResults to declaration.declined, so the new adapter hides the state
     * column.
     */
    private fun setupSegmentControl() {
        requireView().findViewById<TextView>(R.id.open).setOnClickListener {
            isOpenActive = true
            requireView().findViewById<TextView>(R.id.open).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<TextView>(R.id.open).setBackgroundResource(R.drawable.segmented_selected)
            requireView().findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))
            requireView().findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))

            filteredResults = CoreDataStorage.declaration.open
            setupList()
        }

        requireView().findViewById<TextView>(R.id.approved).setOnClickListener {
            isOpenActive = false
            requireView().findViewById<TextView>(R.id.approved).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<TextView>(R.id.approved).setBackgroundResource(R.drawable.segmented_selected)
            requireView().findViewById<TextView>(R.id.open).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.open).setTextColor(Color.parseColor("#80434B55"))
            requireView().findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))

            filteredResults = CoreDataStorage.declaration.approved
            setupList()
        }

        requireView().findViewById<TextView>(R.id.rejected).setOnClickListener {
            isOpenActive = false
            requireView().findViewById<TextView>(R.id.rejected).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<TextView>(R.id.rejected).setBackgroundResource(R.drawable.segmented_selected)
            requireView().findViewById<TextView>(R.id.open).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.open).setTextColor(Color.parseColor("#80434B55"))
            requireView().findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))

            filteredResults = CoreDataStorage.declaration.declined
            setupList()
        }
    }

    /**
     * Rebuilds from scratch on every call: a new LinearLayoutManager and a new adapter over
     * filteredResults, with isOpenActive read at this moment. An empty list instead hides the
     * RecyclerView and shows the placeholder, leaving the previous adapter attached but hidden.
     */
    private fun setupList() {
        if (filteredResults.isEmpty()) {
            requireView().findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.request_list).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.placeholder).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.request_list).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.request_list).layoutManager = LinearLayoutManager(globalContext)
            requireView().findViewById<RecyclerView>(R.id.request_list).adapter = DeclarationAdapter(filteredResults, isOpenActive)
        }
    }
}
