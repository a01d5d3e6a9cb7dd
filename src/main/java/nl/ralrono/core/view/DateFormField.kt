/*
 * Shows a labelled date input whose value is written into a FormField. setData sets the label and
 * opens DialogHelper's date picker for the input on each tap. On every text change it copies the
 * input's hint, not its text, into localData.
 */
package nl.ralrono.core.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import nl.ralrono.R
import nl.ralrono.core.model.FormField
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.globalContext

/**
 * Inflates formfield_date into itself, at full width and wrapped height.
 */
class DateFormField : LinearLayoutCompat(globalContext) {
    init {
        /*global context*/
        LayoutInflater.from(globalContext).inflate(R.layout.formfield_date, this)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    fun setData(formField: FormField){
        findViewById<TextView>(R.id.label).text = formField.label
        findViewById<EditText>(R.id.field).setOnClickListener {
            DialogHelper.showDatePickerView(findViewById<EditText>(R.id.field))
        }
        findViewById<EditText>(R.id.field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When the hint is null the change is ignored and localData keeps its earlier
                // value; the typed text itself is never read here.
                if(findViewById<EditText>(R.id.field).hint != null) formField.localData = findViewById<EditText>(R.id.field).hint.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
