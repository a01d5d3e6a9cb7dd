/*
 * Lists the sickness reports kept in CoreDataStorage.sickness, one row each with its formatted
 * submission date and its state, and opens a report's exported PDF in PdfWebview when its row is
 * tapped. The adapter keeps no list of its own. The row count, binding and click all index the
 * shared list directly, so that list must be filled before the adapter is attached and must not
 * change size while it is shown.
 */
package nl.ralrono.core.controller.more.sick

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.controller.PdfWebview
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.formatDate
import nl.wemamobile.wemalibrary.globalContext

class SicknessAdapter : RecyclerView.Adapter<SicknessAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            globalContext.layoutInflater.inflate(R.layout.sickness_overview_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The pattern gives the day, the full month name and the year, then the literal word om
        // and the time on a 24-hour clock.
        holder.itemView.findViewById<TextView>(R.id.date).text =
            formatDate(CoreDataStorage.sickness[position].submission_date.string, "d MMMM yyyy 'om' HH:mm")
        holder.itemView.findViewById<TextView>(R.id.state).text =
            CoreDataStorage.sickness[position].state.string

        // A new listener replaces the old one on every bind, so a recycled row opens the report at
        // the position it was last bound to.
        holder.itemView.setOnClickListener {

            // Show the exported sick report PDF through the Google Drive viewer
            globalContext.startActivity(
                Intent(globalContext, PdfWebview::class.java)
                    .putExtra("url", "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Router.getInfoLink("SickReport", "exportSickReport", CoreDataStorage.sickness[position]._id))
            )
        }
    }

    override fun getItemCount(): Int {

        // An empty list gives zero rows, but the overview screen hides the list in that case and
        // shows its placeholder instead.
        return CoreDataStorage.sickness.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
