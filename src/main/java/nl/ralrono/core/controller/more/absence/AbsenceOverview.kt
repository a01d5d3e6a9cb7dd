/*
 * Fetches all absence requests through CoreApi and shows one of the three lists kept in
 * CoreDataStorage.absence in a RecyclerView, picked by a segment control. onViewCreated sets up
 * the activity toolbar and the segment listeners, then loads the data and shows the open list once
 * the call answers. Each segment tap, and each return from AbsenceRequestScreen, restyles the
 * three tabs, points filteredResults at one stored list and calls setupList. setupList then shows
 * either a placeholder or a fresh AbsenceAdapter. setupList reads both fields, so they must be set
 * before it is called.
 */
package nl.ralrono.core.controller.more.absence

import android.content.Intent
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
import nl.ralrono.core.model.Absence
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

/**
 * Shows absence requests under three segments: open, approved and rejected. filteredResults holds
 * the list being shown. isOpenActive is passed to each new adapter and is set true only by the
 * open segment and on the return to it from a new request.
 */
class AbsenceOverview : ApplicationFragment() {
    /**
     * Starts empty and is replaced by CoreDataStorage.absence.open, .approved or .declined before
     * every setupList call.
     */
    var filteredResults: List<Absence> = emptyList()
    /**
     * Starts true because the first list shown after loading is the open one.
     */
    var isOpenActive: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated layout holds the open, approved and rejected tabs, the placeholder and
        // request_list that the other methods look up through view.
        return inflater.inflate(R.layout.declaration_absence_overview, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title goes into the custom_title TextView inside the activity's toolbar, and
        // globalContext.title is cleared so only custom_title carries text.
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Verlof"
        globalContext.title = ""
        globalContext.showBackButton()
        // setupSegmentControl reads view, which is only set once onCreateView has returned, so it
        // is called here and not earlier.
        setupSegmentControl()

        // The progress dialog stays up until the callback runs; it is hidden before the view
        // check, so it is dismissed even when the screen is gone.
        DialogHelper.showProgressDialog()
        CoreApi.getAllAbsence {
            DialogHelper.hideProgressDialog()
            // The answer can come after the user left the screen and its view is gone.
            if (this.view == null) return@getAllAbsence
            // The first list shown after loading is the open one.
            this.filteredResults = CoreDataStorage.absence.open
            setupList()
        }
        globalContext.findViewById<ImageView>(R.id.plus_btn).visibility = View.VISIBLE
        // plus_btn sits in the activity, not in this fragment's view, so it is looked up through
        // globalContext; request code 100 is matched again in onActivityResult.
        globalContext.findViewById<ImageView>(R.id.plus_btn).setOnClickListener {
            val intent = Intent(globalContext, AbsenceRequestScreen::class.java)
            startActivityForResult(intent, 100)
        }

    }

    /**
     * Each of the three listeners does the same steps for its own tab. It sets isOpenActive and
     * gives the tapped tab white text and the segmented_selected background. It removes the
     * background from the other two tabs and sets their text to one fixed colour. It then loads
     * the matching stored list and rebuilds. Only the open tab sets isOpenActive to true.
     */
    private fun setupSegmentControl() {
        view!!.findViewById<TextView>(R.id.open).setOnClickListener {
            isOpenActive = true
            view!!.findViewById<TextView>(R.id.open).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(R.drawable.segmented_selected)

            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))

            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))
            this.filteredResults = CoreDataStorage.absence.open
            setupList()
        }

        view!!.findViewById<TextView>(R.id.approved).setOnClickListener {
            isOpenActive = false
            view!!.findViewById<TextView>(R.id.approved).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(R.drawable.segmented_selected)

            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.open).setTextColor(Color.parseColor("#80434B55"))

            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))
            this.filteredResults = CoreDataStorage.absence.approved
            setupList()
        }

        view!!.findViewById<TextView>(R.id.rejected).setOnClickListener{
            isOpenActive = false
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(R.drawable.segmented_selected)

            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.open).setTextColor(Color.parseColor("#80434B55"))

            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))
            // The rejected tab shows the list stored as CoreDataStorage.absence.declined.
            this.filteredResults = CoreDataStorage.absence.declined
            setupList()
        }


    }

    /**
     * If the current list is empty, the placeholder is shown and request_list is hidden. Otherwise
     * the placeholder is hidden, and each call sets a new layout manager and a new AbsenceAdapter,
     * so the rows follow the current filteredResults and isOpenActive.
     */
    private fun setupList() {
        if (filteredResults.isEmpty()) {
            view!!.findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.request_list).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.placeholder).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.request_list).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.request_list).layoutManager = LinearLayoutManager(globalContext)
            view!!.findViewById<RecyclerView>(R.id.request_list).adapter = AbsenceAdapter(filteredResults, isOpenActive)
        }
    }

    /**
     * Only request code 100 with a non-null result Intent switches back to the open tab;
     * resultCode is not looked at, and any other result leaves the tabs as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from a new request: switch the segment control to the open tab
        if (requestCode == 100 && data != null) {
            isOpenActive = true
            view!!.findViewById<TextView>(R.id.open).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(R.drawable.segmented_selected)

            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))

            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))
            // No new API call is made here, so the list shows whatever
            // CoreDataStorage.absence.open holds at this moment.
            this.filteredResults = CoreDataStorage.absence.open
            setupList()
        }
    }

}
