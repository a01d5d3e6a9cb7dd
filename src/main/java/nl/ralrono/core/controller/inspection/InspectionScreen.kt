/*
 * Lets the user pick a project, a date and the attending employees before an inspection starts.
 * When the view is created it loads the inspection form through CoreApi if CoreDataStorage has
 * none, then wires the click listeners. The project and employee fields open SelectScreen pickers,
 * whose callbacks store the chosen positions and fill the text fields. The save button acts only
 * when isNotEmpty holds for all three fields. It then starts InspectionHelper's wizard, builds a
 * new InspectionToSend from the selections and the date text, hands over the form structure, and
 * pops this screen after 200 ms.
 */
package nl.ralrono.core.controller.inspection

import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.inspection_screen.*
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.InspectionHelper
import nl.ralrono.core.helper.navController
import nl.ralrono.core.model.EmployeeUser
import nl.ralrono.core.model.InspectionToSend
import nl.ralrono.core.model.Project
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty

class InspectionScreen : ApplicationFragment() {

    /**
     * Stored positions are passed back to SelectScreen as the initial selection, so reopening a
     * picker shows the previous choice.
     */
    var selectedProjectPositions: List<Int> = listOf()
    var selectedProject: Project? = null

    var selectedEmployees: MutableList<EmployeeUser> = arrayListOf()
    var selectedEmployeePositions: List<Int> = listOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.inspection_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupScreen waits for the form to load because its listeners dereference inspectionForm
        // with !!.
        if (CoreDataStorage.inspectionForm == null) {
            CoreApi.getInspectionForm {
                setupScreen()
            }
        } else {
            setupScreen()
        }
    }

    private fun setupScreen() {
        project.setOnClickListener {
            val list = CoreDataStorage.inspectionForm!!.project.map { it.name.string }.toMutableList()
            SelectScreen(list, selectedProjectPositions, false, "Project") {
                selectedProjectPositions = it
                // Only the first returned position is applied to the project fields.
                setupProject(selectedProjectPositions[0])
            }.show()
        }

        date.setOnClickListener {
            showDatePickerView(date)
        }

        employees.setOnClickListener {
            val list = CoreDataStorage.employees.map { "${it.first_name.string} ${it.last_name.string}" }.toMutableList()
            SelectScreen(list, selectedEmployeePositions, true, "Aanwezige medewerker(s)") {
                selectedEmployeePositions = it
                selectedEmployees.clear()
                // Employees keep storage order, not pick order: positions [2, 0] yield employees 0
                // and 2.
                selectedEmployees.addAll(CoreDataStorage.employees.filterIndexed { index, employeeUser -> selectedEmployeePositions.contains(index) })
                employees.setText(selectedEmployees.joinToString(", ") { "${it.first_name.string} ${it.last_name.string}" })
            }.show()
        }

        save_btn.setOnClickListener {
            if (employees.isNotEmpty() && date.isNotEmpty() && project.isNotEmpty()) {
                InspectionHelper.startWizard()
                // Each valid save replaces any earlier InspectionToSend with a fresh one.
                InspectionHelper.inspectionToSend = InspectionToSend()
                InspectionHelper.inspectionToSend.employee = selectedEmployees.map { it._id }
                // selectedProject is set only in setupProject, which runs when a project is picked
                // and also fills the project field checked above.
                InspectionHelper.inspectionToSend.project = selectedProject!!._id
                // This is the dd-MM-yyyy text written by showDatePickerView.
                InspectionHelper.inspectionToSend.date = date.text.toString()
                InspectionHelper.setupAndStartStructure(CoreDataStorage.inspectionForm!!.inspection_form)
                // The pop runs 200 ms later on this thread's looper, after the wizard has been
                // started.
                Handler().postDelayed({ navController.popBackStack() }, 200)
            }
        }
    }

    fun showDatePickerView(textView: EditText) {
        val myCalendar = Calendar.getInstance()
        // The picker's month is 0-based, like Calendar.MONTH, so it is set unchanged. Picking 5
        // March gives month 2 and the text "05-03-yyyy".
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            var dateFormat = SimpleDateFormat("dd-MM-yyyy")
            textView.setText(dateFormat.format(myCalendar.getTime()))
        }
        // The dialog opens on the current day.
        val datePicker = android.app.DatePickerDialog(globalContext, dateSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH))

        // Dates older than two weeks cannot be picked
        val minDate = Calendar.getInstance()
        // The limit is taken from the moment the dialog opens, so it moves with the current time.
        minDate.add(Calendar.WEEK_OF_YEAR, -2)
        datePicker.datePicker.setMinDate(minDate.timeInMillis)
        datePicker.show()
    }

    private fun setupProject(position: Int) {
        selectedProject = CoreDataStorage.inspectionForm!!.project[position]
        project.setText(selectedProject!!.name.string)
        project_no.setText(selectedProject!!.project_no.string)
        project_leader.setText(selectedProject!!.project_manager.string)
    }
}
