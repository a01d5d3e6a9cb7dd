/*
 * Fetches the regulation list and shows it. onViewCreated shows a progress dialog and calls
 * CoreApi.getRegulation. The callback hides the dialog, copies CoreDataStorage.regulation into
 * filteredResult and calls setupList, which attaches a RegulationAdapter.
 */
package nl.ralrono.core.controller.regulation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Regulation
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

class RegulationScreen : ApplicationFragment() {
    var filteredResult = mutableListOf<Regulation>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.regulation, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogHelper.showProgressDialog()
        CoreApi.getRegulation {
            DialogHelper.hideProgressDialog()
            // Takes a fresh mutable copy, so later changes to the stored list do not reach the
            // adapter.
            filteredResult = CoreDataStorage.regulation.toMutableList()
            setupList()
        }
    }

    private fun setupList() {
        // Skips setup if the fragment is no longer attached when the callback runs, so the
        // requireView calls below are not reached then.
        if(!isAdded)
            return
        requireView().findViewById<RecyclerView>(R.id.regulation_list).layoutManager = LinearLayoutManager(globalContext)
        requireView().findViewById<RecyclerView>(R.id.regulation_list).adapter = RegulationAdapter(
            filteredResult)
    }
}
