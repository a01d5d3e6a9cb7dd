/*
 * Same-shaped form row whose options are a list of records instead of a key/value map. setData
 * converts dataOptions into FormField.Data items through a Gson JSON round trip, shows each item's
 * label in the SelectScreen, and stores the chosen items' _id values in formField.localData.
 * Chosen positions index into parsedList and are fed back to the screen so it preselects them on
 * reopen.
 */
package nl.ralrono.core.view

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.gson.Gson
import nl.ralrono.R
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.model.FormField
import nl.wemamobile.wemalibrary.globalContext

class SelectFromCollectionFormField :LinearLayoutCompat(globalContext)
{
    var selectedPositions : List<Int> = listOf()
    /**
     * Replaced on each setData call; the click listener reads this property, so it always lists
     * the most recent data.
     */
    var parsedList : List<FormField.Data> = listOf()

    init
    {
        LayoutInflater.from(globalContext).inflate(R.layout.formfield_select, this)
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setData(formField: FormField)
    {
        // Serialising and reparsing turns the untyped objects Gson produced for dataOptions into
        // typed FormField.Data; the JSON must be an array, or fromJson throws.
        parsedList = Gson().fromJson(Gson().toJson(formField.dataOptions), Array<FormField.Data>::class.java).toList()

        this.findViewById<TextView>(R.id.label).text = formField.label

        val field : SelectFromCollectionFormField = this


        this.findViewById<EditText>(R.id.field).setOnClickListener {
            // Only the string "true" (any case) under "multiple" enables multi-select; anything
            // else opens single select.
            if (formField.configOptions?.get("multiple")?.toBoolean() == true)
            {

                SelectScreen(
                    parsedList.map { it.label }.toMutableList(),
                    selectedPositions,
                    true,
                    formField.label
                ) { selectedItems ->

                    field.selectedPositions = selectedItems
                    // Example: labels A, B, C with selectedItems [2, 0] show "A, C", in list
                    // order.
                    this.findViewById<EditText>(R.id.field).setText(
                        parsedList.filterIndexed { index, s -> (selectedItems.contains(index)) }.map { it.label }.toString().replace("[", "").replace("]", "")
                    )
                    // Holds a list of ids in list order, whereas single select below stores one
                    // id.
                    formField.localData = (
                        parsedList.filterIndexed { index, s -> (selectedItems.contains(index)) }.map { it._id }
                    )

                }.show()
                return@setOnClickListener
            }

            SelectScreen(
                parsedList.map { it.label }.toMutableList(),
                selectedPositions,
                false,
                formField.label
            )
            {
                field.selectedPositions = it
                // Single select reads only the first returned position.
                this.findViewById<EditText>(R.id.field).setText(parsedList[it[0]].label)

                formField.localData = (parsedList[it[0]]._id)
            }.show()
        }
    }
}
