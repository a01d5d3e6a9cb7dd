/*
 * Lists the toolboxes held in CoreDataStorage.toolbox in a RecyclerView backed by ToolboxAdapter,
 * or shows a placeholder when that list is empty. Data is fetched through CoreApi.getAllToolbox on
 * every swipe-to-refresh and when the view is created while the cache is empty; otherwise the
 * cache is reused. onResume rebuilds the list so that changes made elsewhere show on return.
 */
package nl.ralrono.core.controller.toolbox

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

class ToolboxOverview : ApplicationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null root, the layout_* attributes of the layout's root element are not applied.
        return inflater.inflate(
            R.layout.toolbox_overview,
            null,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefreshLayout: SwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            getData()
        }

        // A non-empty cache is shown without a network call; only swipe-to-refresh reloads it
        // then.
        if (CoreDataStorage.toolbox.isEmpty()) {
            getData()
        }else{
            setupList()
        }
    }

    // on below line we are creating a method to get data for recycler view.
    private fun getData() {
        DialogHelper.showProgressDialog()
        // The callback ends the refresh indicator whether the load came from a swipe or not;
        // a screen left meanwhile has no view to update.
        CoreApi.getAllToolbox {
            if (getView() == null) return@getAllToolbox
            getView()?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.isRefreshing =
                false
            setupList()
        }
    }

    /**
     * The !! calls throw when the fragment has no view, so this must only run while the view
     * exists. A new adapter is set on each call so the list reflects the current cache.
     */
    private fun setupList(){
        if (CoreDataStorage.toolbox.isEmpty()) {
            getView()?.findViewById<TextView>(R.id.placeholder)!!.visibility = TextView.VISIBLE
            getView()?.findViewById<RecyclerView>(R.id.default_list)!!.visibility =
                RecyclerView.GONE
        } else {
            getView()?.findViewById<TextView>(R.id.placeholder)!!.visibility = TextView.GONE
            getView()?.findViewById<RecyclerView>(R.id.default_list)!!.visibility =
                RecyclerView.VISIBLE
            getView()?.findViewById<RecyclerView>(R.id.default_list)!!.layoutManager =
                LinearLayoutManager(
                    globalContext
                )
            getView()?.findViewById<RecyclerView>(R.id.default_list)!!.adapter =
                ToolboxAdapter()
        }
    }

    override fun onResume() {
        super.onResume()
        setupList()
    }
}
