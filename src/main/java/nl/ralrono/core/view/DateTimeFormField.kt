/*
 * Builds a form field whose value comes from two chained pickers. Tapping the text box opens a
 * date picker. Confirming it opens a time picker, which writes the combined moment into both the
 * FormField and the box.
 */
package nl.ralrono.core.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import nl.ralrono.R
import nl.ralrono.core.model.FormField
import nl.wemamobile.wemalibrary.globalContext

// A date and time field; a date picker and then a time picker give "HH:mm dd-MM-yyyy", which is
// shown and becomes localData.
class DateTimeFormField : LinearLayoutCompat(globalContext) {
    init {
        LayoutInflater.from(globalContext).inflate(R.layout.formfield_datetime, this)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    fun setData(formField: FormField){
        findViewById<TextView>(R.id.label).text = formField.label
        findViewById<EditText>(R.id.field).setOnClickListener {
            // A new Calendar per tap seeds both pickers with the current date and time, and then
            // collects the picked values.
            val c = Calendar.getInstance()
            DatePickerDialog(globalContext, { _, year, month, day ->
                TimePickerDialog(globalContext, { _, hour, minute ->
                    c.set(year, month, day, hour, minute)
                    // The date picker's month is zero-based like Calendar's, so it goes into set
                    // unchanged. The time comes first in the text, so 9:05 on day 7 gives "09:05
                    // 07-" followed by month and year.
                    formField.localData = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).format(c.time)
                    // localData was just set to a String on the line above, so the cast holds.
                    findViewById<EditText>(R.id.field).setText(formField.localData as String)
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
