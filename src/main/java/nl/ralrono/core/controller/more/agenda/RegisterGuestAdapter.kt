/*
 * Shows one row per guest plus a final add row, and reports taps back to the RegisterScreen
 * callback. A guest tap stores that row as selectedPosition, passes its guest to
 * callback.setupGuest and redraws every row, so only the selected row keeps the highlighted
 * background. An add tap calls callback.addGuest only while the guest count is below the agenda
 * item's max_guest_per_registration. Otherwise it shows a snackbar.
 */
package nl.ralrono.core.controller.more.agenda

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.AgendaRegistrationToSend
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.globalContext

class RegisterGuestAdapter(
    var guestList: List<AgendaRegistrationToSend.Guest>,
    var callback: RegisterScreen
) :
    RecyclerView.Adapter<RegisterGuestAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first guest is highlighted before any tap; with an empty guestList,
     * position 0 is the add row, so no row is highlighted.
     */
    var selectedPosition = 0

    // The item after the last guest is the "add guest" button
    override fun getItemViewType(position: Int): Int {
        // With 2 guests, positions 0 and 1 are guests (type 0) and position 2 is the add row (type
        // 1), matching getItemCount of 3.
        return if (position == guestList.size) {
            1
        } else {
            0
        }
    }

    /**
     * Both layouts share the plain ViewHolder because binding looks child views up by id each
     * time.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RegisterGuestAdapter.ViewHolder = if (viewType == 1) {
        val view = globalContext.layoutInflater.inflate(R.layout.agenda_guest_add_item, parent, false)
        ViewHolder(view)
    } else {
        val view = globalContext.layoutInflater.inflate(R.layout.agenda_guest_item, parent, false)
        ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RegisterGuestAdapter.ViewHolder,
        position: Int,
    ) {
        if(getItemViewType(position) == 1){
            holder.itemView.setOnClickListener{
                // The size is read at tap time; with a maximum of 3 and 3 guests, 3 > 3 is false
                // and the snackbar shows instead.
                if (callback.agendaItem.max_guest_per_registration.int > guestList.size) {
                    callback.addGuest()
                } else {
                    showCustomSnackbar("Maximaal aantal gasten bereikt", INFO)
                }
            }
        } else {
            // Labels count from 1, so position 0 is numbered 1.
            holder.itemView.findViewById<TextView>(R.id.guest_btn).text =
                "GAST ${position + 1}"
            // The background is set on every bind because a recycled holder keeps whatever
            // background it had before.
            if (selectedPosition == position) {
                holder.itemView.findViewById<TextView>(R.id.guest_btn).background =
                    globalContext.getDrawable(R.drawable.button_bg)
            } else {
                holder.itemView.findViewById<TextView>(R.id.guest_btn).background =
                    globalContext.getDrawable(R.drawable.button_bg_grey)
            }
            holder.itemView.setOnClickListener {
                // The position is read when the tap happens rather than taken from the bind, and
                // notifyDataSetChanged rebinds all rows so the previously selected one turns grey.
                selectedPosition = holder.adapterPosition
                callback.setupGuest(guestList[selectedPosition])
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The extra item is the add row, so an empty list still shows it.
     */
    override fun getItemCount(): Int = guestList.size + 1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
