/*
 * Lists absence records. Each row shows the reason, the type's display value and, when showStatus
 * is set, the state. The date area is laid out by the type string: "day_part" shows one date with
 * start and end hours, and "single_day" shows only the start date. Any other value shows the start
 * and end dates as a range. Each branch sets the visibility of all six date views, because rows
 * are recycled and a row may have shown a different type before.
 */
package nl.ralrono.core.controller.more.absence

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.model.Absence
import nl.wemamobile.wemalibrary.getHours
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.toReadableDate

/**
 * Both values are read at bind time, and showStatus applies to every row in the list.
 */
class AbsenceAdapter(var absenceItems: List<Absence>, var showStatus: Boolean) : RecyclerView.Adapter<AbsenceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.absence_overview_item, parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).text = absenceItems[position].reason.string
        holder.itemView.findViewById<TextView>(R.id.type).text = absenceItems[position].type.display_value.toString()

        // Shows the status caption and the record's state text.
        if (showStatus) {
            holder.itemView.findViewById<TextView>(R.id.textView19).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.state).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.state).text = absenceItems[position].state.string
        }

        // Controleert type van absentie
        if (absenceItems[position].type.string == "day_part"){
            // Partial-day absence: the date comes from start_datetime, and the start and end views
            // show only the hours of start_datetime and end_datetime.
            holder.itemView.findViewById<TextView>(R.id.textView69).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.textView6).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.textView8).visibility = View.VISIBLE
            // Set on every bind because the range branch below writes "Tot en met" into the same
            // view.
            holder.itemView.findViewById<TextView>(R.id.textView8).text = "Tot"
            holder.itemView.findViewById<TextView>(R.id.start).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.end).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.date).text = absenceItems[position].start_datetime.string.toReadableDate()
            holder.itemView.findViewById<TextView>(R.id.start).text = absenceItems[position].start_datetime.string.getHours()
            holder.itemView.findViewById<TextView>(R.id.end).text = absenceItems[position].end_datetime.string.getHours()
        } else if (absenceItems[position].type.string == "single_day"){
            holder.itemView.findViewById<TextView>(R.id.textView69).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
            // Only the start date is shown; end_datetime is not read for this type.
            holder.itemView.findViewById<TextView>(R.id.textView6).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.textView8).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.start).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.end).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.date).text = absenceItems[position].start_datetime.string.toReadableDate()
        } else {
            // Een hergebruikte rij kan nog een datum van een eerdere absentie tonen
            holder.itemView.findViewById<TextView>(R.id.textView69).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.date).visibility = View.GONE
            // Here start and end hold full readable dates instead of hours, so a two-week absence
            // shows its first and last day with "Tot en met" between them.
            holder.itemView.findViewById<TextView>(R.id.textView6).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.textView8).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.textView8).text = "Tot en met"
            holder.itemView.findViewById<TextView>(R.id.start).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.end).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.start).text = absenceItems[position].start_datetime.string.toReadableDate()
            holder.itemView.findViewById<TextView>(R.id.end).text = absenceItems[position].end_datetime.string.toReadableDate()
        }
    }

    override fun getItemCount(): Int {
        return absenceItems.size
    }

    /**
     * Holds no fields; onBindViewHolder calls findViewById on itemView for every view on each
     * bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    }
}
