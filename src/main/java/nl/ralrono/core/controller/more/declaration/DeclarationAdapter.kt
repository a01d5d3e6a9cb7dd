/*
 * Binds a list of Declaration records into RecyclerView rows, one inflated
 * declaration_overview_item per entry. The view holder caches no views, so each bind looks up the
 * row's TextViews by id. It fills name, price, date and job number from the matching item's string
 * fields, passing cost through toPrice and expense_date through toReadableDate.
 */
package nl.ralrono.core.controller.more.declaration

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.model.Declaration
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.toPrice
import nl.wemamobile.wemalibrary.toReadableDate

class DeclarationAdapter(
    var declarationItems: List<Declaration>,
    var showStatus: Boolean
) :
    RecyclerView.Adapter<DeclarationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.declaration_overview_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The status label and state field are made visible and filled only when showStatus is true.
     * When it is false, this method leaves their visibility untouched.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (showStatus) {
            holder.itemView.findViewById<TextView>(R.id.textView19).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.state).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.state).text = declarationItems[position].state.string
        }
        holder.itemView.findViewById<TextView>(R.id.name).text = declarationItems[position].description.string
        holder.itemView.findViewById<TextView>(R.id.price).text = declarationItems[position].cost.string.toPrice()
        holder.itemView.findViewById<TextView>(R.id.date).text = declarationItems[position].expense_date.string.toReadableDate()
        holder.itemView.findViewById<TextView>(R.id.number).text = declarationItems[position].job_number.string
    }

    /**
     * The row count reads declarationItems directly, so it always matches the list the adapter
     * currently holds.
     */
    override fun getItemCount() = declarationItems.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
