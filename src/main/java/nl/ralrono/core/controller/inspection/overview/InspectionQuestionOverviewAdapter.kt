/*
 * Lists the sections of CoreDataStorage.inspectionForm, one row each. A row shows the section name
 * above a nested vertical list of that section's questions. The form must be loaded before this
 * adapter is attached, because every member dereferences it with !! and a null form throws.
 */
package nl.ralrono.core.controller.inspection.overview

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.helper.CoreDataStorage
import nl.wemamobile.wemalibrary.globalContext

class InspectionQuestionOverviewAdapter: RecyclerView.Adapter<InspectionQuestionOverviewAdapter.ViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view = globalContext.layoutInflater.inflate(R.layout.inspection_question_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        holder.itemView.findViewById<TextView>(R.id.question_name).text = CoreDataStorage.inspectionForm!!.inspection_form[position].name

        holder.itemView.findViewById<RecyclerView>(R.id.detailed_list).layoutManager = LinearLayoutManager(globalContext)
        // A new layout manager and detail adapter are made on every bind, so a recycled row never
        // keeps the questions of the section it showed before.
        holder.itemView.findViewById<RecyclerView>(R.id.detailed_list).adapter = InspectionQuestionOverviewDetailAdapter(CoreDataStorage.inspectionForm!!.inspection_form[position])
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    {

    }

    override fun getItemCount(): Int
    {
        return CoreDataStorage.inspectionForm!!.inspection_form.size
    }
}
