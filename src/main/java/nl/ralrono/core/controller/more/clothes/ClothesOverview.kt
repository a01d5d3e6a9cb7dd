/*
 * Lists clothing requests under three tabs (open, approved, rejected), each backed by one list in
 * CoreDataStorage.clothing. On view creation it sets the toolbar, shows a progress dialog and
 * calls CoreApi.getAllClothesRequests; when that answers, it shows the open list. Tapping a tab
 * text view restyles the three tabs, points filteredResults at that tab's list and calls setupList
 * to redraw. The plus button starts ClothingRequestScreen with request code 100. A returned result
 * with data resets the view to the open tab.
 */
package nl.ralrono.core.controller.more.clothes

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
import nl.ralrono.core.model.Clothing
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class ClothesOverview : ApplicationFragment() {
    /**
     * The list setupList draws; it stays empty until the load callback or a tab tap assigns it.
     */
    var filteredResults = listOf<Clothing>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout must contain the open, approved, rejected, placeholder and request_list ids
        // that the rest of this class looks up.
        return inflater.inflate(R.layout.declaration_absence_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title and plus button are found through globalContext in the activity's toolbar, not
        // in this fragment's own view.
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Kleding"
        globalContext.title = ""
        globalContext.showBackButton()
        DialogHelper.showProgressDialog()
        CoreApi.getAllClothesRequests {
            // The dialog is hidden before the view check, so it also closes when the answer
            // arrives after the screen was left.
            DialogHelper.hideProgressDialog()
            // The answer can come after the user left the screen and its view is gone.
            if (this.view == null) return@getAllClothesRequests
            filteredResults = CoreDataStorage.clothing.open
            setupList()
        }
        globalContext.findViewById<ImageView>(R.id.plus_btn).visibility = View.VISIBLE

        globalContext.findViewById<ImageView>(R.id.plus_btn).setOnClickListener {
            // Code 100 is the value onActivityResult checks.
            startActivityForResult(Intent(globalContext, ClothingRequestScreen::class.java), 100)
        }
        // Listeners are attached here because they use view!!, which only exists once the view has
        // been created.
        setupSegmentControl()
    }

    private fun setupSegmentControl() {
        // Each handler follows the same steps: white text and the selected drawable for its own
        // tab; resource 0 clears the other two backgrounds and greys their text; then it swaps
        // filteredResults and redraws.
        view!!.findViewById<TextView>(R.id.open).setOnClickListener {
            view!!.findViewById<TextView>(R.id.open).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(R.drawable.segmented_selected)
            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))
            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))
            filteredResults = CoreDataStorage.clothing.open
            setupList()
        }

        view!!.findViewById<TextView>(R.id.approved).setOnClickListener {
            view!!.findViewById<TextView>(R.id.approved).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(R.drawable.segmented_selected)
            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.open).setTextColor(Color.parseColor("#80434B55"))
            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))
            filteredResults = CoreDataStorage.clothing.approved
            setupList()
        }

        view!!.findViewById<TextView>(R.id.rejected).setOnClickListener {
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(R.drawable.segmented_selected)
            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.open).setTextColor(Color.parseColor("#80434B55"))
            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))
            filteredResults = CoreDataStorage.clothing.declined
            setupList()
        }
    }


    private fun setupList() {
        // An empty tab hides the list and shows the placeholder instead.
        if (filteredResults.isEmpty()) {
            view!!.findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.request_list).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.placeholder).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.request_list).visibility = View.VISIBLE
            // A new layout manager and a new ClothingAdapter are built on every call, replacing
            // the previous adapter rather than updating it.
            view!!.findViewById<RecyclerView>(R.id.request_list).layoutManager = LinearLayoutManager(globalContext)
            view!!.findViewById<RecyclerView>(R.id.request_list).adapter = ClothingAdapter(filteredResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with data count; a returned screen with null data leaves the current tab as
        // it was.
        if (requestCode == 100 && data != null) {
            view!!.findViewById<TextView>(R.id.open).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            view!!.findViewById<TextView>(R.id.open).setBackgroundResource(R.drawable.segmented_selected)
            view!!.findViewById<TextView>(R.id.approved).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.approved).setTextColor(Color.parseColor("#80434B55"))
            view!!.findViewById<TextView>(R.id.rejected).setBackgroundResource(0)
            view!!.findViewById<TextView>(R.id.rejected).setTextColor(Color.parseColor("#80434B55"))
            // It reads the stored open list again without a new CoreApi request, so it shows
            // whatever that list holds at this moment.
            filteredResults = CoreDataStorage.clothing.open
            setupList()
        }
    }
}
