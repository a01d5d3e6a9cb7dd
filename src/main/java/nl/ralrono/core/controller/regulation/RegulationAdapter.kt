/*
 * Binds a list of Regulation objects to RecyclerView rows and shows each title. On tap it
 * serializes that Regulation to JSON with Gson and passes it as the "regulation" extra to
 * RegulationDetail, which parses it back. The list is held by reference, so a caller that changes
 * it in place and then calls notifyDataSetChanged sees the new contents.
 */
package nl.ralrono.core.controller.regulation

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import nl.ralrono.R
import nl.ralrono.core.model.Regulation
import nl.wemamobile.wemalibrary.globalContext

class RegulationAdapter(private var regulation: List<Regulation>) : RecyclerView.Adapter<RegulationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegulationAdapter.ViewHolder {
        val view = LayoutInflater.from(globalContext).inflate(R.layout.regulation_item, parent, false)
        return RegulationAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return regulation.size
    }

    override fun onBindViewHolder(holder: RegulationAdapter.ViewHolder, position: Int) {
        // The title view is looked up again on every bind because this ViewHolder keeps no view
        // references.
        holder.itemView.findViewById<TextView>(R.id.regulation_title).text = regulation[position].title.string

        holder.itemView.setOnClickListener {
            globalContext.startActivity(Intent(globalContext, RegulationDetail::class.java)
                .putExtra("regulation", Gson().toJson(regulation[position])))
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
