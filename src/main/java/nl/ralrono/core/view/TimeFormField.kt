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

// A time field; the time picker writes HH:mm into the field, which becomes localData.
class TimeFormField : LinearLayoutCompat(globalContext) {
    init {
        LayoutInflater.from(globalContext).inflate(R.layout.formfield_time, this)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    fun setData(formField: FormField){
        findViewById<TextView>(R.id.label).text = formField.label
        findViewById<EditText>(R.id.field).setOnClickListener {
            DialogHelper.showTimePickerView(findViewById<EditText>(R.id.field))
        }
        findViewById<EditText>(R.id.field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                formField.localData = s?.toString()?.ifEmpty { null }
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
