package nl.ralrono.core.helper

import android.content.Intent

import com.google.gson.Gson

import nl.ralrono.core.controller.inspection.MultipleChoiceScreen
import nl.ralrono.core.controller.inspection.overview.InspectionQuestionOverview
import nl.ralrono.core.model.InspectionLocalQuestion
import nl.ralrono.core.model.InspectionQuestion
import nl.ralrono.core.model.InspectionSection
import nl.ralrono.core.model.InspectionToSend
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.getGlobalContext

// the InspectionHelper object attempts to ensure that state is kept across activities when doing an
// inspection.
object InspectionHelper {
    /**
     * startWizard does not reset this flag.
     */
    var isSituationScreen = false
    var wizardActivities = mutableListOf<ApplicationActivity>()

    var inspectionToSend = InspectionToSend()
    var formStructure = mutableListOf<InspectionLocalQuestion>()

    var filesForInspection = hashMapOf<String, LocalFile>()

    // set up simple structure with all the questions in the inspection and start navigation to
    // the first inspection screen
    fun setupAndStartStructure(sections: List<InspectionSection>) {
        // Questions from all sections are flattened in order. With sections of 2 and 3 questions,
        // positions run 0 to 4.
        formStructure.clear()
        val all = mutableListOf<InspectionQuestion>()
        sections.forEach { section ->
            all.addAll(section.question)
        }
        all.forEachIndexed { index, inspectionQuestion ->
            val newQuestion = InspectionLocalQuestion()
            newQuestion.position = index
            newQuestion.question = inspectionQuestion
            formStructure.add(newQuestion)
        }

        // With no questions this opens the overview with currentQuestion -1.
        startNewActivity(0)
    }

    // navigate to a new screen in the inspection
    fun startNewActivity(currentQuestion: Int) {
        // Question types other than "0", "1" and "3" start no screen at all.
        if (formStructure.size > currentQuestion) {
            // question types 0, 1 and 3 open the multiple choice screen
            val item = formStructure[currentQuestion]
            when(item.question.type) {
                "0", "1", "3" -> {
                    // The result comes back with request code 100.
                    getGlobalContext().startActivityForResult(
                        Intent(getGlobalContext(), MultipleChoiceScreen::class.java)
                            .putExtra("question", Gson().toJson(item)),
                        100
                    )
                }
            }
        } else {
            // display the overview of the inspection
            getGlobalContext().startActivity(
                Intent(getGlobalContext(), InspectionQuestionOverview::class.java)
                    .putExtra("currentQuestion", currentQuestion-1)
            )
        }
    }

    // reset all variables in the helper because this is a new wizard
    fun startWizard() {
        wizardActivities.clear()
        filesForInspection.clear()
        formStructure.clear()
        inspectionToSend = InspectionToSend()
    }

    // this will keep track of all the activities so they are closed when the wizard is complete
    fun addActivity(activity: ApplicationActivity) {
        wizardActivities.add(activity)
    }

    // this will remove a single activity from the list
    fun removeSingleActivity(activity: ApplicationActivity) {
        if (wizardActivities.contains(activity))
            wizardActivities.remove(activity)
    }

    // this will finish all the activities this wizard has started
    fun finishWizard() {
        wizardActivities.forEach {
            it.finish()
        }
        // Cleared after finishing so finished activities are not kept in the list.
        wizardActivities.clear()
    }
}
