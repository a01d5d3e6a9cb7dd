/*
 * Shows menu entries as rows with a title and an icon, plus a count badge on the row whose
 * destination is R.id.messageOverview. Taps are handled by the entry's icon, not its destination.
 * The R.drawable.safeguard icon opens another app, or that app's store listing if it is missing.
 * The R.drawable.courses icon does nothing, and every other entry navigates through navController
 * to its destination. The list is fixed at construction, while the badge count is read from
 * CoreDataStorage each time a row is bound.
 */
package nl.ralrono.core.controller.more

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import nl.ralrono.core.model.MenuItem
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage

class OptionsAdapter(private val optionsData: List<MenuItem>) :
    RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.option_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = optionsData[position].title
        loadImage(holder.img, optionsData[position].icon)

        // Controleert de badge
        if (optionsData[position].destination == R.id.messageOverview){
            // The badge shows the raw count, so a notificationBadge of 3 shows "3"; 0 or a
            // negative value hides it.
            when (CoreDataStorage.notificationBadge > 0){
                (true) -> {
                    holder.itemView.findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.badge).text = CoreDataStorage.notificationBadge.toString()
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.badge).visibility = View.GONE
                }
            }
        } else {
            // A recycled row may still show the message badge.
            holder.itemView.findViewById<TextView>(R.id.badge).visibility = View.GONE
        }

        // Luisteraar voor gebruikersinteractie met optiezitems.
        // Wanneer op een optieitem wordt geklikt, voert deze lambda een actie uit.
        holder.itemView.setOnClickListener { view ->
            when(optionsData[holder.adapterPosition].icon){
                (R.drawable.safeguard) -> {
                    // The position is read at click time through adapterPosition, not taken from
                    // the bind call. getLaunchIntentForPackage returns null when no launchable
                    // package of that name is installed.
                    val launchIntent = globalContext.packageManager.getLaunchIntentForPackage("nl.safeguardapp")
                    if (launchIntent != null) {
                        // Safeguard app wordt gelanceerd
                        globalContext.startActivity(launchIntent)
                    } else {
                        // Safeguard app is niet geinstalleerd
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A market URI lets the device's store app open the listing for that
                        // package.
                        intent.data = Uri.parse("market://details?id=nl.safeguardapp")
                        globalContext.startActivity(intent)
                    }
                }
                (R.drawable.courses) -> {}
                else -> {
                    // The destination id was produced by getFragmentFromType when MoreScreen built
                    // the list.
                    navController.navigate(optionsData[holder.adapterPosition].destination)
                }
            }
        }
    }

    override fun getItemCount() = optionsData.size

    /**
     * Looks up the title and icon views once per inflated row, so later binds reuse them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title_)
        var img: ImageView = itemView.findViewById<ImageView>(R.id.image)
    }
}
