/*
 * Fragment that lists news from CoreDataStorage.news. It fetches the news through CoreApi when the
 * cache is empty or on swipe-to-refresh, and shows a placeholder text when the list stays empty.
 * Each time it resumes, it also fetches traffic info and rebinds only row 0, the header that shows
 * it.
 */
package nl.ralrono.core.controller.news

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

class NewsOverview: ApplicationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_overview, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.setTitle("")

        // Cached news is shown at once; only an empty cache shows the progress dialog and starts a
        // fetch.
        if (CoreDataStorage.news.isEmpty()) {  DialogHelper.showProgressDialog()
            refreshData()
        } else { setupList() }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            refreshData() }
    }

    private fun refreshData() {
        CoreApi.getNews({

            // The request can finish after the fragment is detached; returning here keeps the
            // view!! calls below from running without a view.
            if (!isAdded) { return@getNews }

            DialogHelper.hideProgressDialog()
            setupList()
            // Stops the swipe spinner after both the initial load and a pull-to-refresh.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        })
    }

    private fun setupList() {
        if (CoreDataStorage.news.isEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.news_list).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE

        } else {
            view!!.findViewById<RecyclerView>(R.id.news_list).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.placeholder).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.news_list).layoutManager = LinearLayoutManager(globalContext)
            // A new NewsAdapter is set after each fetch, so the list reflects the freshly stored
            // news.
            view!!.findViewById<RecyclerView>(R.id.news_list).adapter = NewsAdapter()
        }
    }

    override fun onResume() {
        super.onResume()

        // Row 0 is rebound once the traffic info arrives; if no adapter has been set, as when the
        // news list is empty, nothing is rebound.
        CoreApi.getTrafficInfo {
            if (!isAdded) { return@getTrafficInfo }

            // Refresh the header row, which shows the traffic info
            view!!.findViewById<RecyclerView>(R.id.news_list).adapter?.notifyItemChanged(0)
        }
    }
}
