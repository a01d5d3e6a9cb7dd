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
import nl.wemamobile.wemalibrary.globalContext

// A single-line text field; localData holds the typed text. The multi-line and number fields differ only by layout.
open class TextFormField(layout: Int = R.layout.formfield_text) : LinearLayoutCompat(globalContext) {
    init {
        LayoutInflater.from(globalContext).inflate(layout, this)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    open fun setData(formField: FormField){
        findViewById<TextView>(R.id.label).text = formField.label
        findViewById<EditText>(R.id.field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An emptied field gives null again, so it counts as missing.
                formField.localData = s?.toString()?.ifEmpty { null }
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
