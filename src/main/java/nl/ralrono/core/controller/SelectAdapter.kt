/*
 * Shows a list of strings as a multi-select list whose current choice is held in selected. At
 * creation it preselects the entries whose indices appear in the callback screen's
 * givenSelectedItems. Tapping a row toggles that string, reports it through selectItem and redraws
 * every row so that each check icon matches selected.
 */
package nl.ralrono.core.controller

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.wemamobile.wemalibrary.globalContext

class SelectAdapter(
    var selectItems: List<String>,
    var callback: SelectScreen
): RecyclerView.Adapter<SelectAdapter.ViewHolder>() {

    /**
     * Holds string values, not positions, so equal strings in selectItems are checked and
     * unchecked together.
     */
    var selected: MutableList<String> = arrayListOf()

    init {
        selected.addAll(selectItems.filterIndexed { index, _ ->
            callback.givenSelectedItems.contains(index)
        })
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(globalContext.layoutInflater.inflate(R.layout.select_item,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).text=selectItems[position]
        // The check icon is hidden first because a recycled row may still show it from an earlier
        // binding.
        holder.itemView.findViewById<ImageView>(R.id.check_img).visibility=View.GONE
        if (selected.contains(selectItems[holder.adapterPosition])){
            holder.itemView.findViewById<ImageView>(R.id.check_img).visibility=View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, so the toggled item matches the row's
            // current place in the list.
            if (selected.contains(selectItems[holder.adapterPosition])){
                selected.remove(selectItems[holder.adapterPosition])
            }else {
                selected.add(selectItems[holder.adapterPosition])
            }
            callback.selectItem(selectItems[holder.adapterPosition])
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return selectItems.size
    }
}
