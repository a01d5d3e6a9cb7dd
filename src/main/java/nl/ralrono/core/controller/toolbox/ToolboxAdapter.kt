/*
 * Binds toolbox entries to overview rows, each with a title, a preview image and a status icon,
 * and opens ToolboxDetail on a tap. toolboxes is read from CoreDataStorage.toolbox when the
 * adapter is built and sets the item count. Binding reads both toolboxes and
 * CoreDataStorage.toolbox at the same position, so that position must be valid in both lists.
 */
package nl.ralrono.core.controller.toolbox

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Toolbox
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage

class ToolboxAdapter(
) : RecyclerView.Adapter<ToolboxAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Captured once at construction; later reassignment of CoreDataStorage.toolbox does not change
     * the count.
     */
    var toolboxes: List<Toolbox> = CoreDataStorage.toolbox

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.toolbox_title).text = CoreDataStorage.toolbox[position].name.string

        // Preview choice: the first overview image via Router.getMediaUrl, otherwise a YouTube
        // thumbnail built from the video string as the video id, otherwise no image is loaded.
        if (CoreDataStorage.toolbox[position].overview_image.stringarray.isNotEmpty()) {
            loadImage(
                holder.itemView.findViewById(R.id.image),
                Router.getMediaUrl(CoreDataStorage.toolbox[position].overview_image.stringarray[0])
            )
        } else if (CoreDataStorage.toolbox[position].video.string != "") {
            loadImage(
                holder.itemView.findViewById(R.id.image),
                "https://img.youtube.com/vi/${toolboxes[position].video.string}/hqdefault.jpg"
            )
        }

        /**
         * Set images
         */
        if (toolboxes[position].answered) {
            // Answered toolboxes get the finished icon and background; all others get the play
            // icon and background.
            loadImage(holder.itemView.findViewById(R.id.status_img), R.drawable.toolbox_finished)
            holder.itemView.findViewById<ImageView>(R.id.status_img).setBackgroundResource(R.drawable.toolbox_finished_background)
        } else {
            loadImage(holder.itemView.findViewById(R.id.status_img), R.drawable.toolbox_play)
            holder.itemView.findViewById<ImageView>(R.id.status_img).setBackgroundResource(R.drawable.toolbox_play_background)
        }




        holder.itemView.setOnClickListener {
            // The item is handed over through CoreDataStorage.passedIntentData because the Intent
            // carries no extras. holder.adapterPosition is read when the click happens, so it
            // reflects where the row is at that moment.
            CoreDataStorage.passedIntentData = CoreDataStorage.toolbox[holder.adapterPosition]
            globalContext.startActivity(
                Intent(globalContext, ToolboxDetail::class.java)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(globalContext).inflate(R.layout.toolbox_overview_item, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return toolboxes.size
    }
}
