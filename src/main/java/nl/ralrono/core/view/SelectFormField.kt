/*
 * A form row with a label and a tappable text field. Tapping opens a SelectScreen over the values
 * of the field's dataOptions map, in single or multiple mode depending on the "multiple" config
 * option. Positions chosen there are kept in selectedPositions and passed back on the next open so
 * the earlier choice is preselected. The callback shows the chosen values in the field and writes
 * the matching map keys into formField.localData. Tapping does nothing until setData has installed
 * the listener.
 */
package nl.ralrono.core.view

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import nl.ralrono.R
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.model.FormField
import nl.wemamobile.wemalibrary.globalContext

class SelectFormField :LinearLayoutCompat(globalContext)
{
    /**
     * Indexes into the map's iteration order, which Gson's LinkedTreeMap keeps as insertion order
     * for both keys and values, so index i names the same entry in both.
     */
    var selectedPositions : List<Int> = listOf()

    init
    {
        LayoutInflater.from(globalContext).inflate(R.layout.formfield_select, this)
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setData(formField: FormField)
    {
        this.findViewById<TextView>(R.id.label).text = formField.label


        val field : SelectFormField = this

        this.findViewById<EditText>(R.id.field).setOnClickListener {
            // Only the string "true" (any case) turns on multi-select; a missing configOptions, a
            // missing key or any other text gives single select.
            if (formField.configOptions?.get("multiple")?.toBoolean() == true)
            {
                SelectScreen(
                    (formField.dataOptions as com.google.gson.internal.LinkedTreeMap<String, String>).values.toMutableList(),
                    selectedPositions,
                    true,
                    formField.label
                ) { selectedItems ->
                    field.selectedPositions = selectedItems
                    // Example: values Red, Green, Blue with selectedItems [0, 2] give the list
                    // text "[Red, Blue]", shown as "Red, Blue".
                    this.findViewById<EditText>(R.id.field).setText(
                        (formField.dataOptions as com.google.gson.internal.LinkedTreeMap<String, String>).values.toList()
                            .filterIndexed { index, s -> (selectedItems.contains(index)) }.toString().replace("[", "").replace("]", "")
                    )
                    // Keys are filtered by map position, so they come out in map order rather than
                    // in the order the user tapped them.
                    formField.localData = (
                        (formField.dataOptions as com.google.gson.internal.LinkedTreeMap<String, String>).keys.toList()
                            .filterIndexed { index, s -> (selectedItems.contains(index)) })

                }.show()
                // Without this return the single-select screen would also open after the
                // multi-select one.
                return@setOnClickListener
            }

            SelectScreen(
                (formField.dataOptions as com.google.gson.internal.LinkedTreeMap<String, String>).values.toMutableList(),
                selectedPositions,
                false,
                formField.label
            )
            {
                field.selectedPositions = it
                // Only the first returned position is used; with it = [1] the field shows Green,
                // and localData becomes that one key instead of a list.
                this.findViewById<EditText>(R.id.field).setText((formField.dataOptions as com.google.gson.internal.LinkedTreeMap<String, String>).values.toList()[it[0]])

                formField.localData = ((formField.dataOptions as com.google.gson.internal.LinkedTreeMap<String, String>).keys.toList()[it[0]])
            }.show()
        }
    }
}
