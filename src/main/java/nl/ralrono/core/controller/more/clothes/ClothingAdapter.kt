/*
 * Binds a fixed list of Clothing items to rows that show type name, price, quantity and size.
 * ClothesOverview builds a new adapter whenever its tab changes. The name comes from matching the
 * item's type id against CoreDataStorage.clothing.types.
 */
package nl.ralrono.core.controller.more.clothes

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Clothing
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.toPrice

class ClothingAdapter(
    var clothingItems: List<Clothing>,
) :
    RecyclerView.Adapter<ClothingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ClothingAdapter.ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.clothes_overview_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ClothingAdapter.ViewHolder,
        position: Int,
    ) {
        // This is a linear search on every bind; when no type has a matching _id, the chain yields
        // null and the name view gets null text.
        holder.itemView.findViewById<TextView>(R.id.name).text = CoreDataStorage.clothing.types.firstOrNull {
            it._id == clothingItems[position].type.string
        }?.name?.string
        // The total's string form goes through toPrice before display.
        holder.itemView.findViewById<TextView>(R.id.price).text = clothingItems[position].total.string.toPrice()
        holder.itemView.findViewById<TextView>(R.id.count).text = clothingItems[position].quantity.string
        holder.itemView.findViewById<TextView>(R.id.measure).text = clothingItems[position].size.string
    }

    /**
     * There is one row per item, with no header or extra rows.
     */
    override fun getItemCount(): Int = clothingItems.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
