/*
 * Shows the traffic and weather screen. It sets the toolbar title and back button, shows a
 * progress dialog and asks CoreApi for traffic info. When the request returns, it fills in the
 * weather icon, label and temperature and the logged-in employee's location. It then attaches a
 * TrafficAdapter that reads the same CoreDataStorage.trafficInfo, and it creates the adapter only
 * after loading because the adapter reads that shared data directly.
 */
package nl.ralrono.core.controller.traffic

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage

class TrafficScreen : ApplicationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.traffic_screen, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Files en weer"
        globalContext.title = ""
        globalContext.showBackButton()

        DialogHelper.showProgressDialog()
        // setupScreen runs only after trafficInfo is loaded, and only while this fragment's view
        // still exists, since every lookup there uses !!.
        CoreApi.getTrafficInfo {
            // The dialog is hidden before the view check, so it is dismissed even when the
            // fragment's view is already gone.
            DialogHelper.hideProgressDialog()
            if (getView() == null) return@getTrafficInfo
            setupScreen() }
    }

    private fun setupScreen(){
        // Every "http:" in the icon URL is rewritten to "https:" before the image is loaded.
        view?.findViewById<ImageView>(R.id.weather_icon)!!.loadImage(CoreDataStorage.trafficInfo.weather.icon.replace("http:","https:"))
        view?.findViewById<TextView>(R.id.weather_text)!!.text = CoreDataStorage.trafficInfo.weather.label
        view?.findViewById<TextView>(R.id.textView7)!!.text = CoreDataStorage.trafficInfo.weather.temp
        view?.findViewById<TextView>(R.id.weather_place)!!.text = CoreDataStorage.loggedUser.employee.location.name.string
        setupTrafficList()
    }

    private fun setupTrafficList(){
        // The layout manager is set before the adapter, and each new TrafficAdapter binds whatever
        // trafficInfo holds at that moment.
        view?.findViewById<RecyclerView>(R.id.file_list)!!.layoutManager = LinearLayoutManager(globalContext)
        view?.findViewById<RecyclerView>(R.id.file_list)!!.adapter = TrafficAdapter()
    }
}
