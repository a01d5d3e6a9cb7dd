/*
 * Shows each answer of a multiple-choice question as a checkbox row and mirrors the single answer
 * stored on the screen's question. When a row is bound, only the row whose id equals
 * question.answer.answerID is checked. Checking a different row calls the screen's setupAnswer and
 * redraws every row, so the earlier choice becomes unchecked.
 */
package nl.ralrono.core.controller.inspection

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.inspection_answer_item.view.*
import nl.ralrono.R
import nl.ralrono.core.model.InspectionQuestion
import nl.wemamobile.wemalibrary.globalContext

class MultipleChoiceAdapter(var answers: List<InspectionQuestion.Answer>, var callback: MultipleChoiceScreen) : RecyclerView.Adapter<MultipleChoiceAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(globalContext.layoutInflater.inflate(R.layout.inspection_answer_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.checkbox.text = answers[position].text
        // Recycled views keep their old checked state, so each row is reset before the stored
        // answer is applied.
        holder.itemView.checkbox.isChecked = false

        if (this.callback.question.answer.answerID == answers[position].id) {
            holder.itemView.checkbox.isChecked = true
        }

        // adapterPosition is read at click time, so it follows the row's current position.
        // Re-checking the stored answer is ignored, and unchecking a row does nothing.
        holder.itemView.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && this.callback.question.answer.answerID != answers[holder.adapterPosition].id) {
                (callback).setupAnswer(answers[holder.adapterPosition])
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return answers.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
