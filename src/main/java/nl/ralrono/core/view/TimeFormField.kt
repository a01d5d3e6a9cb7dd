package nl.ralrono.core.view

import android.widget.EditText
import nl.ralrono.R
import nl.ralrono.core.model.FormField
import nl.wemamobile.wemalibrary.DialogHelper

// A time field; the time picker writes HH:mm into the field, which becomes localData.
class TimeFormField : TextFormField(R.layout.formfield_time) {
    override fun setData(formField: FormField){
        super.setData(formField)
        findViewById<EditText>(R.id.field).setOnClickListener {
            DialogHelper.showTimePickerView(findViewById<EditText>(R.id.field))
        }
    }
}
