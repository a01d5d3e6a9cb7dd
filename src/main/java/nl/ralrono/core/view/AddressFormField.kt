/*
 * Shows an address entry form and keeps a FormField's localData in step with it. setData attaches
 * one text watcher each to the country, place, street and house number inputs. Each watcher saves
 * its field's latest text in a string that all four watchers share, then rebuilds localData as a
 * Location. That Location holds the country, the place, and the street and house number joined by
 * one space. The shared strings start empty and change only through these watchers, so localData
 * holds only what has been set or typed since setData.
 */
package nl.ralrono.core.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import nl.ralrono.R
import nl.ralrono.core.model.FormField
import nl.wemamobile.wemalibrary.globalContext

class AddressFormField : LinearLayoutCompat(globalContext) {
    init {
        /*global context*/
        LayoutInflater.from(globalContext).inflate(R.layout.formfield_address, this)
        // Takes the full width of its parent and only the height its inflated rows need.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    fun setData(formField: FormField){
        var countryText = ""
        var placeText = ""
        var streetText = ""
        var housenoText = ""

        // The country watcher is attached before the default is set, so setting Nederland below
        // already fills countryText and localData.
        findViewById<EditText>(R.id.country).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                countryText = s.toString()
                // With street Dorpstraat and house number 12 the third value is Dorpstraat 12;
                // while both are still empty it is a single space.
                formField.localData = FormField.Location(countryText, placeText, "$streetText $housenoText")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        /*set nederland as default country*/
        if(findViewById<EditText>(R.id.country).text.isEmpty()) findViewById<EditText>(R.id.country).setText("Nederland")

        findViewById<EditText>(R.id.place).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                placeText = s.toString()
                formField.localData = FormField.Location(countryText, placeText, "$streetText $housenoText")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<EditText>(R.id.street).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                streetText = s.toString()
                formField.localData = FormField.Location(countryText, placeText, "$streetText $housenoText")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The house number only completes the third value, next to the street; country and place
        // stay separate values.
        findViewById<EditText>(R.id.house_no).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                housenoText = s.toString()
                formField.localData = FormField.Location(countryText, placeText, "$streetText $housenoText")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }
}
