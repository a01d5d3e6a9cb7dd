/*
 * Binds each entry of the logged-in user's document list to a row. It reads
 * CoreDataStorage.loggedUser.document directly on every bind and count, so the list must not
 * change without the adapter being notified. A tap stores the tapped Document in
 * CoreDataStorage.passedIntentData and then starts a screen that reads that value back. Documents
 * with an _id open the detail screen, and the rest open the upload screen.
 */
package nl.ralrono.core.controller.profile

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Document
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.toReadableDate

class DocumentAdapter() : RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.profile_document_list_item,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.document_name).text = CoreDataStorage.loggedUser.document[position].document_name

        // Null and empty end dates both hide the subtitle. Setting GONE explicitly is needed
        // because a recycled row keeps the visibility of its previous item.
        if(CoreDataStorage.loggedUser.document[position].end_date != null && CoreDataStorage.loggedUser.document[position].end_date != ""){
            holder.itemView.findViewById<TextView>(R.id.document_subtitle).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.document_subtitle).text = "Verloopt op " + CoreDataStorage.loggedUser.document[position].end_date!!.toReadableDate()
        } else{
            holder.itemView.findViewById<TextView>(R.id.document_subtitle).visibility = View.GONE
        }

        // A null resubmission_allowed is treated like false, which hides the send button and shows
        // the arrow. Only true swaps the two.
        if(CoreDataStorage.loggedUser.document[position].resubmission_allowed != null){

            if(CoreDataStorage.loggedUser.document[position].resubmission_allowed!!){
                holder.itemView.findViewById<TextView>(R.id.send_btn).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.arrow).visibility = View.GONE
            } else{
                holder.itemView.findViewById<TextView>(R.id.send_btn).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            }
        } else{
            holder.itemView.findViewById<TextView>(R.id.send_btn).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
        }

        // Listeners read holder.adapterPosition at click time rather than the bound position, so
        // they use the row's current index after items have moved.
        holder.itemView.findViewById<TextView>(R.id.send_btn).setOnClickListener{
            CoreDataStorage.passedIntentData = CoreDataStorage.loggedUser.document[holder.adapterPosition]
            globalContext.startActivity(Intent(globalContext, DocumentUploadScreen::class.java))
        }


        // passedIntentData must be set before startActivity because the started screen reads it
        // while it is created.
        holder.itemView.setOnClickListener{
            if(CoreDataStorage.loggedUser.document[holder.adapterPosition]._id != null){
                CoreDataStorage.passedIntentData = CoreDataStorage.loggedUser.document[holder.adapterPosition]
                globalContext.startActivity(Intent(globalContext, DocumentDetail::class.java))
            } else{
                CoreDataStorage.passedIntentData = CoreDataStorage.loggedUser.document[holder.adapterPosition]
                globalContext.startActivity(Intent(globalContext, DocumentUploadScreen::class.java))
            }
        }
    }

    override fun getItemCount(): Int {
        return CoreDataStorage.loggedUser.document.size
    }
}
