/*
 * Binds each entry of CoreDataStorage.notifications to a row that shows its title, its readable
 * publish date and a gray overlay when it has been read. A tap stores the tapped notification in
 * CoreDataStorage.passedIntentData and then starts MessageDetail, which reads it back from there,
 * so the store must happen before the start.
 */
package nl.ralrono.core.controller.message

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.toReadableDate

class MessageAdapter: RecyclerView.Adapter<MessageAdapter.ViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view = globalContext.layoutInflater.inflate(R.layout.message_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // Notification title
        holder.itemView.findViewById<TextView>(R.id.notification).text = CoreDataStorage.notifications[position].title.string
        // Notification date
        holder.itemView.findViewById<TextView>(R.id.date).text = toReadableDate(CoreDataStorage.notifications[position].publish_datetime.string)
        // Gray overlay view
        holder.itemView.findViewById<View>(R.id.overlay_view).visibility = View.GONE
        // Rows are recycled, so the reset above is needed. Without it, a row that last showed a
        // read message would stay gray for an unread one.
        if(CoreDataStorage.notifications[position].has_read)
            holder.itemView.findViewById<View>(R.id.overlay_view).visibility = View.VISIBLE

        holder.itemView.setOnClickListener {
            // holder.adapterPosition is read at tap time, so the stored notification matches the
            // row's current position rather than the position it was bound with.
            CoreDataStorage.passedIntentData = CoreDataStorage.notifications[holder.adapterPosition]
            globalContext.startActivity(Intent(globalContext, MessageDetail::class.java))
        }
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    {

    }

    override fun getItemCount(): Int
    {
        return CoreDataStorage.notifications.size
    }
}
