/*
 * Displays the reactions of a feed item, one row each with a rounded avatar, the author's name,
 * the reaction text and a formatted date. Dates go through toReactionDate, which tries a date-only
 * form and then a time-plus-date form. It uses java.time on API 26 and newer and SimpleDateFormat
 * before that, and falls back to an empty string.
 */
package nl.ralrono.core.controller.feed

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import nl.ralrono.R
import nl.ralrono.core.model.FeedItem
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadRoundedImage

/**
 * data is read on every count and bind, so replacing it only shows once the adapter is notified.
 */
class ReactionAdapter(var data: List<FeedItem.Reaction>): RecyclerView.Adapter<ReactionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.feed_reaction_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A null profile_img gets the bundled placeholder instead of a remote image.
        data[position].profile_img?.let {
            holder.itemView.findViewById<ImageView>(R.id.icon).loadRoundedImage(Router.getMediaUrl(it))
        } ?: run {
            holder.itemView.findViewById<ImageView>(R.id.icon).loadRoundedImage(R.drawable.user_placeholder)
        }

        holder.itemView.findViewById<TextView>(R.id.user_name).text = data[position].name
        holder.itemView.findViewById<TextView>(R.id.reaction).text = data[position].text
        holder.itemView.findViewById<TextView>(R.id.date).text = data[position].timestamp.toReactionDate()
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)


    // "15-01-2020"
    fun String.toReactionDate(): String {
        /**
         * Both tries produce the same output pattern, with month names in the default locale; for
         * example, with an English locale, "15-01-2020" becomes "15 January om 00:00".
         */
        try {
            val returnValue: String

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val inFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")
                val outFormatter = DateTimeFormatter.ofPattern("d MMMM 'om' HH:mm")
                // A date alone is read as the start of that day, as SimpleDateFormat does below.
                returnValue = outFormatter.format(LocalDate.parse(this, inFormatter).atStartOfDay())
            } else {
                val inFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                val outFormatter = SimpleDateFormat("d MMMM 'om' HH:mm", Locale.getDefault())
                // An input whose start cannot be parsed throws, and the catch below turns that
                // into a move to the next format.
                val inDate = inFormatter.parse(this)
                returnValue = outFormatter.format(inDate)
            }

            return returnValue
        } catch (e: Exception) {
            // something went wrong
        }

        // timestamp with time of day, e.g. "09:30 15-01-2020"
        try {
            val returnValue: String

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val inFormatter = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy")
                val outFormatter = DateTimeFormatter.ofPattern("d MMMM 'om' HH:mm")
                // The parsed value carries day, month, hour and minute, so under an English locale
                // "09:30 15-01-2020" becomes "15 January om 09:30".
                returnValue = outFormatter.format(inFormatter.parse(this))
            } else {
                val inFormatter = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault())
                val outFormatter = SimpleDateFormat("d MMMM 'om' HH:mm", Locale.getDefault())
                val inDate = inFormatter.parse(this)
                returnValue = outFormatter.format(inDate)
            }

            return returnValue
        } catch (e: Exception) {
            // something went wrong
        }

        /**
         * Neither form matched, so the date field is left blank rather than showing the raw
         * timestamp.
         */
        return ""
    }
}
