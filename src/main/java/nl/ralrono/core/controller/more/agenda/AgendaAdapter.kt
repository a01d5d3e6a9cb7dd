/*
 * Binds the rows of an agenda list straight from CoreDataStorage.agendaItems. The item count, each
 * row's title, its readable start date, its accepted-registration tick and its first overview
 * image all come from that shared list. Tapping a row stores the tapped item in
 * CoreDataStorage.passedIntentData before AgendaDetail is started, so the item is in place when
 * the next screen opens. Because the adapter keeps no list of its own, changes to agendaItems
 * reach the rows only after a notify call or a new adapter.
 */
package nl.ralrono.core.controller.more.agenda

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.toReadableDate

class AgendaAdapter: RecyclerView.Adapter<AgendaAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.agenda_overview_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The tick is hidden first on every bind, because a recycled row may still show it from an
        // earlier item. It is shown again only when the item has a registration whose state is
        // "accepted".
        holder.itemView.findViewById<ImageView>(R.id.check_img).visibility = View.GONE
        if (CoreDataStorage.agendaItems[position].registration != null) {
            if (CoreDataStorage.agendaItems[position].registration!!.state == "accepted") {
                holder.itemView.findViewById<ImageView>(R.id.check_img).visibility = View.VISIBLE
            }
        }
        holder.itemView.findViewById<TextView>(R.id.agenda_title).text = CoreDataStorage.agendaItems[position].name.string
        holder.itemView.findViewById<TextView>(R.id.agenda_date).text = CoreDataStorage.agendaItems[position].start_datetime.string.toReadableDate()

        // Only the first overview image is loaded, and only when there is at least one; otherwise
        // a recycled row's image (or its load still under way) is cleared.
        if (CoreDataStorage.agendaItems[position].overview_image.stringarray.isNotEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.img).loadImage(Router.getMediaUrl(CoreDataStorage.agendaItems[position].overview_image.stringarray[0]))
        } else {
            Glide.with(holder.itemView).clear(holder.itemView.findViewById<ImageView>(R.id.img))
        }

        holder.itemView.setOnClickListener {
            // holder.adapterPosition is read at tap time, not the position bound earlier, so the
            // stored item matches the row's place when it is tapped.
            CoreDataStorage.passedIntentData = CoreDataStorage.agendaItems[holder.adapterPosition]
            globalContext.startActivity(Intent(globalContext, AgendaDetail::class.java))
        }
    }

    override fun getItemCount(): Int {
        // The count is read live from CoreDataStorage.agendaItems on each call.
        return CoreDataStorage.agendaItems.size
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
