/*
 * Feeds a RecyclerView from a list of FormField objects and picks each row's view by the field's
 * type string. getItemViewType turns that type into an index in ALL_TYPES. onCreateViewHolder then
 * uses reflection to build the view class named at the same index in TYPE_CLASSES.
 * onBindViewHolder casts the held view back to that class to call setData, so the two lists must
 * share one ordering.
 */
package nl.ralrono.core.helper

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.core.model.FormField
import nl.ralrono.core.view.AddressFormField
import nl.ralrono.core.view.DateFormField
import nl.ralrono.core.view.DateTimeFormField
import nl.ralrono.core.view.DecimalFormField
import nl.ralrono.core.view.MediaFormField
import nl.ralrono.core.view.SelectFormField
import nl.ralrono.core.view.SelectFromCollectionFormField
import nl.ralrono.core.view.TextFormField
import nl.ralrono.core.view.TimeFormField
import nl.ralrono.core.view.WysiwygFormField
import nl.wemamobile.wemalibrary.getGlobalContext

// Given a list of form fields this adapter creates the matching view for each field type by class name
// and passes the field data to that view
class DynamicFormFieldAdapter(
    var contentBlocks: List<FormField>
) : RecyclerView.Adapter<DynamicFormFieldAdapter.ContentBlockViewHolder>() {
    /**
     * Package where the view classes are looked up by name; for example, index 4 resolves to this
     * prefix followed by TextFormField.
     */
    val TYPE_CLASS_PREFIX = getGlobalContext().packageName + ".core.view."
    /**
     * A type's position in this list is its view type; a type missing from the list yields -1.
     */
    val ALL_TYPES = listOf("media", "select", "time", "date", "text", "wysiwyg", "select_from_collection", "decimal", "datetime", "location")
    /**
     * Must stay index-aligned with ALL_TYPES, which is why "location" at index 9 maps to
     * AddressFormField.
     */
    val TYPE_CLASSES =
        listOf(
            "MediaFormField",
            "SelectFormField",
            "TimeFormField",
            "DateFormField",
            "TextFormField",
            "WysiwygFormField",
            "SelectFromCollectionFormField",
            "DecimalFormField",
            "DateTimeFormField",
            "AddressFormField"
        )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContentBlockViewHolder {
        // The class needs a public no-argument constructor; for viewType -1 the list lookup throws
        // and the catch supplies an empty View.
        return try {
            val formFieldView = Class.forName(TYPE_CLASS_PREFIX + TYPE_CLASSES[viewType]).
            getConstructor()
                .newInstance()

            ContentBlockViewHolder(formFieldView)
        } catch (e: Exception) {
            e.printStackTrace()
            ContentBlockViewHolder(View(getGlobalContext()))
        }
    }

    override fun getItemCount() = contentBlocks.size

    override fun onBindViewHolder(
        holder: ContentBlockViewHolder,
        position: Int
    ) {
        // For an unknown type the index is -1, which matches no branch, so the placeholder View
        // gets no data.
        when (ALL_TYPES.indexOf(contentBlocks[position].type)) {
            // Only the media view also receives the row position.
            0 -> (holder.contentBlock as MediaFormField).setData(contentBlocks[holder.adapterPosition], holder.adapterPosition)
            1 -> (holder.contentBlock as SelectFormField).setData(contentBlocks[holder.adapterPosition])
            2 -> (holder.contentBlock as TimeFormField).setData(contentBlocks[holder.adapterPosition])
            3 -> (holder.contentBlock as DateFormField).setData(contentBlocks[holder.adapterPosition])
            4 -> (holder.contentBlock as TextFormField).setData(contentBlocks[holder.adapterPosition])
            5 -> (holder.contentBlock as WysiwygFormField).setData(contentBlocks[holder.adapterPosition])
            6 -> (holder.contentBlock as SelectFromCollectionFormField).setData(contentBlocks[holder.adapterPosition])
            7 -> (holder.contentBlock as DecimalFormField).setData(contentBlocks[holder.adapterPosition])
            8 -> (holder.contentBlock as DateTimeFormField).setData(contentBlocks[holder.adapterPosition])
            9 -> (holder.contentBlock as AddressFormField).setData(contentBlocks[holder.adapterPosition])
        }
    }

    override fun getItemViewType(position: Int) =
        ALL_TYPES.indexOf(contentBlocks[position].type)

    /**
     * The view is kept untyped in contentBlock so onBindViewHolder can cast it to the concrete
     * field class.
     */
    class ContentBlockViewHolder(v: Any) : RecyclerView.ViewHolder(v as View) {
        var contentBlock: Any = v
    }
}
