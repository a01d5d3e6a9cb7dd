/*
 * Lists the questions of one InspectionSection inside a section row of the overview. For each
 * question it finds the InspectionHelper.formStructure entry with the same question id and shows a
 * check mark unless that entry's answerID is -1. On click it hands the entry's position to
 * InspectionHelper.startNewActivity and then calls finish on globalContext.
 */
package nl.ralrono.core.controller.inspection.overview

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.helper.InspectionHelper
import nl.ralrono.core.model.InspectionSection
import nl.wemamobile.wemalibrary.globalContext

class InspectionQuestionOverviewDetailAdapter(var inspectionSection: InspectionSection): RecyclerView.Adapter<InspectionQuestionOverviewDetailAdapter.ViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view = globalContext.layoutInflater.inflate(R.layout.inspection_question_detailed_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // Determine if question has been checked
        val question = InspectionHelper.formStructure.firstOrNull { it.question.id == inspectionSection.question[position].id }
        // With no matching entry the ?. chain yields null, and null != -1 is true, so the check
        // mark is shown.
        if(question?.answer?.answerID != -1)
            holder.itemView.findViewById<ImageView>(R.id.check_img).visibility = View.VISIBLE
        else
            holder.itemView.findViewById<ImageView>(R.id.check_img).visibility = View.GONE
        // Every question of the section must be an InspectionQuestion or reading it throws.
        holder.itemView.findViewById<TextView>(R.id.question_name).text = inspectionSection.question[position].question

        holder.itemView.setOnClickListener {
            // The entry is looked up again at tap time rather than reused from binding. If no
            // entry matches the id, the tap does nothing.
            val index = InspectionHelper.formStructure.firstOrNull { it.question.id == inspectionSection.question[position].id }?.position
            if(index != null)
            {
                InspectionHelper.startNewActivity(index)
                globalContext.finish()
            }
        }
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    {

    }

    override fun getItemCount(): Int
    {
        return inspectionSection.question.size
    }
}
