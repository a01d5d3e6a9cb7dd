// Stand-in for the in-house library (nl.wemamobile): renders dynamic content blocks (HTML text and images).
package nl.wemamobile.wemalibrary

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nl.wemamobile.api.Router
import nl.wemamobile.model.DefaultData

private const val TYPE_TEXT = 0
private const val TYPE_IMAGE = 1

// blocks {"type":"text","data":"<html>"} become text, {"type":"image","data":"<media path>"} an image
class DynamicContentAdapter(private val content: List<DefaultData>) : RecyclerView.Adapter<DynamicContentAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = content.size

    override fun getItemViewType(position: Int): Int =
        if (content[position].type == "image") TYPE_IMAGE else TYPE_TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == TYPE_IMAGE) {
            ImageView(parent.context).also { it.adjustViewBounds = true }
        } else {
            TextView(parent.context)
        }
        val padding = (8 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(0, padding, 0, padding)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val block = content[position]
        val view = holder.itemView
        if (view is ImageView) {
            Glide.with(view).load(Router.getMediaUrl(block.string)).into(view)
        } else if (view is TextView) {
            view.text = fromHtml(block.string)
        }
    }
}
