// Stand-in for the in-house library (nl.wemamobile): progress, alert, choice, date and time dialogs.
package nl.wemamobile.wemalibrary

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DialogHelper {

    private var progressDialog: AlertDialog? = null

    fun showProgressDialog() {
        hideProgressDialog()
        val frame = FrameLayout(globalContext)
        val padding = (24 * globalContext.resources.displayMetrics.density).toInt()
        frame.setPadding(padding, padding, padding, padding)
        frame.addView(ProgressBar(globalContext), FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progressDialog = AlertDialog.Builder(globalContext)
            .setView(frame)
            .setCancelable(false)
            .show()
    }

    fun hideProgressDialog() {
        val dialog = progressDialog ?: return
        progressDialog = null
        // the activity that showed it may be gone already
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showAlertDialog(message: String, onOk: (DialogInterface, Int) -> Unit, onCancel: ((DialogInterface, Int) -> Unit)?) {
        AlertDialog.Builder(globalContext)
            .setMessage(message)
            .setPositiveButton("Ja") { dialog, which -> onOk(dialog, which) }
            .setNegativeButton("Nee") { dialog, which -> onCancel?.invoke(dialog, which) }
            .show()
    }

    fun showChoiceDialog(items: List<String>, onPick: (DialogInterface, Int) -> Unit) {
        AlertDialog.Builder(globalContext)
            .setItems(items.toTypedArray()) { dialog, which -> onPick(dialog, which) }
            .show()
    }

    fun showDatePickerView(editText: EditText) {
        showDatePicker(editText, null)
    }

    fun showMinDatePickerView(editText: EditText, minDate: Long) {
        showDatePicker(editText, minDate)
    }

    // writes dd-MM-yyyy into the hint first, then the readable date into the text
    private fun showDatePicker(editText: EditText, minDate: Long?) {
        val calendar = Calendar.getInstance()
        if (minDate != null && minDate > calendar.timeInMillis) calendar.timeInMillis = minDate
        val dialog = DatePickerDialog(globalContext, { _, year, month, day ->
            val picked = Calendar.getInstance()
            picked.set(year, month, day, 0, 0, 0)
            editText.hint = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(picked.time)
            editText.setText(SimpleDateFormat(READABLE_DATE, DUTCH).format(picked.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        if (minDate != null) dialog.datePicker.minDate = minDate
        dialog.show()
    }

    fun showTimePickerView(editText: EditText) {
        val calendar = Calendar.getInstance()
        TimePickerDialog(globalContext, { _, hour, minute ->
            editText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute))
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }
}
