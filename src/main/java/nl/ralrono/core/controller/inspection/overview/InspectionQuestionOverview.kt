/*
 * Shows a read-only overview of the inspection form, grouped by section, and controls the step to
 * the signature screen. The question rows come from InspectionQuestionOverviewAdapter, which reads
 * sections from CoreDataStorage and answered state from InspectionHelper.formStructure. The finish
 * button becomes fully opaque and clickable only when no formStructure entry has an answerID of
 * -1. Its click opens SignatureScreen and closes this screen. The toolbar Up button and the system
 * back button both hand the "currentQuestion" extra, or 0 when it is absent, to
 * InspectionHelper.startNewActivity.
 */
package nl.ralrono.core.controller.inspection.overview

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.ralrono.R
import nl.ralrono.core.controller.inspection.SignatureScreen
import nl.ralrono.core.helper.InspectionHelper
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.globalContext

class InspectionQuestionOverview: ApplicationActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inspection_question_overview)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        // The toolbar logo and default title are hidden, and the custom title text view shows the
        // fixed label instead.
        globalContext.findViewById<ImageView>(R.id.logo).visibility = View.GONE
        globalContext.title = ""
        globalContext.findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        globalContext.findViewById<TextView>(R.id.custom_title).text = "Overzicht"
        showBackButton()

        // Only an explicit answerID of -1 counts as unconfirmed.
        val firstUnconfirmedQuestion = InspectionHelper.formStructure.firstOrNull { it.answer.answerID == -1 }
        // When any entry is still unconfirmed, the button keeps its layout appearance and gets no
        // click listener here, so tapping it does nothing.
        if(firstUnconfirmedQuestion == null)
        {
            // All question are checked so it is finished
            findViewById<TextView>(R.id.finish_btn).alpha = 1.0f
            findViewById<TextView>(R.id.finish_btn).setOnClickListener {
                // Continue inspection
                globalContext.startActivity(Intent(globalContext, SignatureScreen::class.java))
                finish()
            }
        }

        // Inspection questions
        findViewById<RecyclerView>(R.id.inspection_overview).layoutManager = LinearLayoutManager(globalContext)
        findViewById<RecyclerView>(R.id.inspection_overview).adapter = InspectionQuestionOverviewAdapter()
    }

////////////////// MARK: Navigation bar button
////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId)
        {
            // Respond to the action bar's Up/Home button
            android.R.id.home ->
            {
                // onBackPressed reads the same extra with the same default, so both ways out pass
                // the same question index.
                InspectionHelper.startNewActivity(intent.getIntExtra("currentQuestion", 0))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

////////////////// MARK: Navigation back button
////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onBackPressed()
    {
        InspectionHelper.startNewActivity(intent.getIntExtra("currentQuestion", 0))
        super.onBackPressed()
    }
}
