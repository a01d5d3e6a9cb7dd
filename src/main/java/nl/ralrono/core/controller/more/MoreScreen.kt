/*
 * Builds the "more" menu. Each entry in CoreDataStorage.configResponse.more_screen becomes a
 * MenuItem whose icon and destination come from getIconFromType and getFragmentFromType. The
 * finished list is handed to OptionsAdapter on the options_list RecyclerView. The work starts in
 * onViewCreated rather than earlier because setupList reads views through requireView, which needs
 * the layout inflated in onCreateView.
 */
package nl.ralrono.core.controller.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.getFragmentFromType
import nl.ralrono.core.helper.getIconFromType
import nl.ralrono.core.model.MenuItem
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.globalContext

class MoreScreen : ApplicationFragment() {

    /**
     * Rebuilt from the stored config each time the view is created, so any entries added to it
     * from outside are dropped at that point.
     */
    var optionsData: MutableList<MenuItem> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupOptionsData()

        // Zorgen dat de terugknop niet wordt getoont
        globalContext.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        requireView().findViewById<TextView>(R.id.version).text = "VERSIE: 1.1 BUILD : 48 LIVE"
    }

    private fun setupOptionsData() {
        // Cleared first because the fragment can outlive its view; without this, a config with 4
        // entries would give 8 rows after the view is recreated.
        optionsData.clear()
        for (item in CoreDataStorage.configResponse.more_screen){
            when(item.type){
                ("clothes") -> {
                    optionsData.add(MenuItem(item.title, getIconFromType(item.type), getFragmentFromType(item.type)))
                }
                else -> {
                    optionsData.add(MenuItem(item.title, getIconFromType(item.type), getFragmentFromType(item.type)))
                }
            }
        }

        setupList()
    }

    private fun setupList(){
        // Skips setup when the fragment is not attached to an activity.
        if (!this.isAdded) return

        requireView().findViewById<RecyclerView>(R.id.options_list).layoutManager = LinearLayoutManager(globalContext)
        requireView().findViewById<RecyclerView>(R.id.options_list).adapter = OptionsAdapter(optionsData)
    }
}
