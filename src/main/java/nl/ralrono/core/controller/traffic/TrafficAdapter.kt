/*
 * Binds each traffic jam in CoreDataStorage.trafficInfo.traffic_jams to a traffic_jam_item card.
 * It keeps no copy of its own and reads the shared list by position at bind time. The item count
 * and every row come from that list, so the list must be filled before the adapter is attached.
 */
package nl.ralrono.core.controller.traffic

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.globalContext

class TrafficAdapter : RecyclerView.Adapter<TrafficAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.traffic_jam_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Color.parseColor throws IllegalArgumentException when road_number_color is not a color
        // string such as "#FF0000".
        holder.itemView.findViewById<CardView>(R.id.cardView2).setCardBackgroundColor(Color.parseColor(CoreDataStorage.trafficInfo.traffic_jams[position].road_number_color))
        holder.itemView.findViewById<TextView>(R.id.textView9).text = CoreDataStorage.trafficInfo.traffic_jams[position].road_number
        holder.itemView.findViewById<TextView>(R.id.textView14).text = CoreDataStorage.trafficInfo.traffic_jams[position].direction
        holder.itemView.findViewById<TextView>(R.id.textView18).text = CoreDataStorage.trafficInfo.traffic_jams[position].location+"\n"+CoreDataStorage.trafficInfo.traffic_jams[position].delay+CoreDataStorage.trafficInfo.traffic_jams[position].length
    }

    override fun getItemCount(): Int = CoreDataStorage.trafficInfo.traffic_jams.size
}
