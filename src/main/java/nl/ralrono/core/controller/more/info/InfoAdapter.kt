/*
 * Lists the info pages held in CoreDataStorage.infoPages and opens the tapped one. It keeps no
 * copy of its own: the count and each row's title are read from the store when asked, so the store
 * must not change without the adapter being told. A tap either starts DynamicContentScreen or
 * opens a web link in a Custom Tab, depending on the page's action.
 */
package nl.ralrono.core.controller.more.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.ralrono.R
import nl.ralrono.core.controller.DynamicContentScreen
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.toUrl

class InfoAdapter : RecyclerView.Adapter<InfoAdapter.ViewHolder>() {
    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoAdapter.ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.info_overview_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: InfoAdapter.ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.name).text = CoreDataStorage.infoPages[position].title.string
        }

        // The listener reads holder.adapterPosition at tap time instead of the bound position, so
        // the page matches the row's current place.
        holder.itemView.setOnClickListener {
            // The dynamic content goes to the activity as a Gson JSON string under the content
            // extra, with the title beside it.
            if (CoreDataStorage.infoPages[holder.adapterPosition].action.string == "open_detail") {
                globalContext.startActivity(
                    Intent(globalContext, DynamicContentScreen::class.java)
                        .putExtra("content", Gson().toJson(CoreDataStorage.infoPages[holder.adapterPosition].dynamic_content))
                        .putExtra("title", CoreDataStorage.infoPages[holder.adapterPosition].title.string))
            } else {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(ContextCompat.getColor(globalContext, R.color.colorPrimary))
                val customTabsIntent = builder.build()

                // Any link containing .pdf anywhere, not just at the end, is shown through the
                // Google Docs viewer; other links go through toUrl.
                if(CoreDataStorage.infoPages[holder.adapterPosition].web_link.string.contains(".pdf")) {
                    customTabsIntent.launchUrl(globalContext, Uri.parse("https://docs.google.com/gview?embedded=true&url=" + CoreDataStorage.infoPages[holder.adapterPosition].web_link.string))
                } else {
                    customTabsIntent.launchUrl(globalContext, Uri.parse(CoreDataStorage.infoPages[holder.adapterPosition].web_link.string.toUrl()))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return CoreDataStorage.infoPages.size
    }

}
