/*
 * Collects a clothing request. The user picks a type, size, count and payment method in
 * SelectScreen dialogs, types a comment, and sends the request. Picking a type sets the unit
 * price, shows the info button, and clears size, count and total, which depend on it. Picking a
 * count recomputes the total from the unit price. Sending checks that every field is filled,
 * builds a Clothing from the fields and posts it through CoreApi. Both back routes ask for
 * confirmation before closing.
 */
package nl.ralrono.core.controller.more.clothes

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.DynamicContentScreen
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomDelayedSnackbar
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.Clothing
import nl.ralrono.core.model.ClothingType
import nl.wemamobile.model.DefaultData
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty
import nl.wemamobile.wemalibrary.showBackButton
import nl.wemamobile.wemalibrary.toPrice

class ClothingRequestScreen : ApplicationActivity() {
    /**
     * Set only from the type dialog's callback and read by every later step: sizes, price, info
     * content and the sent type id.
     */
    var selectedType: ClothingType? = null

    // the numbers of clothes you can select
    var countChoices: List<String> =
        mutableListOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")

    // contains the indices of the selected items in the select screen
    var selectedTypes = emptyList<Int>()
    /**
     * Each list holds the indices last chosen in its dialog and is passed back in as that dialog's
     * current selection. Only the first index is ever read.
     */
    var selectedMeasures = emptyList<Int>()
    var selectedCounts = emptyList<Int>()
    var selectedPayments = emptyList<Int>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.clothing_request_screen)

        // The toolbar's logo is hidden and its custom title shown, so the activity's own title is
        // set to an empty string.
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        globalContext.findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility =
            View.GONE
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).visibility =
            View.VISIBLE
        globalContext.findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text =
            "Kledingaanvraag"
        globalContext.title = ""
        globalContext.showBackButton()

        // Keeps a reference to the activity for use inside the click listener lambda.
        val screen = this
        findViewById<LinearLayout>(R.id.info_btn).setOnClickListener {
            // Info content is only available once a type is picked. It is serialised to JSON with
            // Gson so it can travel as an Intent extra.
            if (screen.selectedType != null) {
                startActivity(
                    Intent(globalContext, DynamicContentScreen::class.java)
                        .putExtra("content", Gson().toJson(screen.selectedType!!.dynamic_content))
                        .putExtra("title", screen.selectedType!!.name.string)
                )
            } else
                showCustomSnackbar("Selecteer een type", INFO)
        }

        setupListeners()
    }

    /**
     * Initialize the listeners
     */
    private fun setupListeners() {
        findViewById<EditText>(R.id.type).setOnClickListener {
            SelectScreen(
                CoreDataStorage.clothing.types.map { it.name.string }.toMutableList(),
                selectedTypes,
                false,
                "Type kleding"
            ) {
                // The chosen index maps straight into CoreDataStorage.clothing.types because the
                // dialog was given names in that same order.
                selectedTypes = it
                selectedType = CoreDataStorage.clothing.types[it[0]]
                findViewById<EditText>(R.id.type)
                    .setText(selectedType?.name?.string)
                findViewById<EditText>(R.id.price_stk).setText(
                    toPrice(selectedType!!.unit_price.string)
                )
                // Size, count and total are cleared because they belong to the previous type. The
                // saved index lists are left as they were.
                findViewById<LinearLayout>(R.id.info_btn).visibility = View.VISIBLE

                // reset the other fields
                findViewById<EditText>(R.id.measure).setText("")
                findViewById<EditText>(R.id.count).setText("")
                findViewById<EditText>(R.id.price_total).setText("")
            }.show()
        }

        // Sizes come from the selected type, so this dialog refuses to open until a type exists.
        findViewById<EditText>(R.id.measure).setOnClickListener {
            if (selectedType != null) {
                SelectScreen(
                    selectedType!!.sizes.stringarray.toMutableList(),
                    selectedMeasures,
                    false,
                    "Maat"
                ) {
                    selectedMeasures = it
                    findViewById<EditText>(R.id.measure)
                        .setText(selectedType!!.sizes.stringarray[selectedMeasures[0]])
                }.show()
            } else {
                showCustomSnackbar("Selecteer eerst een type", INFO)
            }
        }

        // The count list is fixed at "1" to "10", so the chosen text always parses as an Int in
        // calculatePrice.
        findViewById<EditText>(R.id.count).setOnClickListener {
            SelectScreen(
                countChoices,
                selectedCounts,
                false,
                "Aantal"
            ) {
                selectedCounts = it
                findViewById<EditText>(R.id.count)
                    .setText(countChoices[selectedCounts[0]])
                // Recomputes the total right after the count field is filled, so the price always
                // matches the shown count.
                calculatePrice()
            }.show()
        }

        // Payment options come from CoreDataStorage.clothing.payment_method, and the field shows
        // the option at the chosen index.
        findViewById<EditText>(R.id.payment_method).setOnClickListener {
            SelectScreen(
                CoreDataStorage.clothing.payment_method.toMutableList(),
                selectedPayments,
                false,
                "Betaalmethode"
            ) {
                selectedPayments = it
                findViewById<EditText>(R.id.payment_method)
                    .setText(CoreDataStorage.clothing.payment_method[selectedPayments[0]])
            }.show()
        }

        /**
         * Send the clothing request
         */
        findViewById<TextView>(R.id.send_btn).setOnClickListener {
            // A type, size, count, payment method and comment are all required. The total is not
            // checked here.
            if (
                selectedType != null
                && findViewById<EditText>(R.id.count).isNotEmpty()
                && findViewById<EditText>(R.id.measure).isNotEmpty()
                && findViewById<EditText>(R.id.payment_method).isNotEmpty()
                && findViewById<EditText>(R.id.comment).isNotEmpty()
            ) {
                DialogHelper.showProgressDialog()

                val clothing = Clothing()
                // The request time is sent as text, for example "14:05 03-02-2024", in hour:minute
                // day-month-year order.
                clothing.request_date = DefaultData(
                    "", SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date())
                )
                // The type is sent by its _id. Size, quantity, payment method and comment are sent
                // as the text shown in their fields.
                clothing.type = DefaultData("", selectedType!!._id)
                clothing.size = DefaultData("", findViewById<EditText>(R.id.measure).text.toString())
                clothing.quantity = DefaultData("", findViewById<EditText>(R.id.count).text.toString())
                clothing.unit_price = DefaultData("", selectedType!!.unit_price.string)
                // Drops the first character of the formatted total shown in the field. If the
                // field shows "X37.50", "37.50" is sent.
                clothing.total = DefaultData("", findViewById<EditText>(R.id.price_total).text.toString().removeRange(0, 1).toString())
                clothing.payment_method =
                    DefaultData("", findViewById<EditText>(R.id.payment_method).text.toString())
                clothing.comment = DefaultData("", findViewById<EditText>(R.id.comment).text.toString())

                // The progress dialog stays up until this callback runs. The callback then hides
                // it, shows a delayed success snackbar, and closes the screen.
                CoreApi.addClothingRequest(clothing) {
                    DialogHelper.hideProgressDialog()
                    showCustomDelayedSnackbar("Kleding is aangevraagd!", SUCCESS)
                    // The calling activity receives result code 100 with an empty Intent.
                    setResult(100, Intent())
                    finish()
                }
            } else
                showCustomSnackbar("Vul alle velden in", INFO)
        }
    }

    /**
     * Calculate the price on the count
     */
    private fun calculatePrice() {
        // Throws if the type's unit price is not a plain decimal string. Without a type there is no
        // price yet; choosing one clears the count.
        val unitPrice = selectedType?.unit_price?.string?.toDouble() ?: return
        // The count field only ever holds one of the countChoices values. For a unit price of
        // "12.50" and a count of "3", the total is 12.5 × 3 = 37.5, which is passed to toPrice.
        val count = findViewById<EditText>(R.id.count).text.toString().toInt()

        findViewById<EditText>(R.id.price_total).setText(
            toPrice(unitPrice * count)
        )
    }

    /**
     * Handle toolbar-back
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button does not close the screen directly. The screen closes only if
        // the user confirms the dialog.
        if (item.itemId == android.R.id.home) {
            DialogHelper.showAlertDialog(
                "Weet je zeker dat je de aanvraag wilt annuleren?",
                { _, _ -> finish() },
                null
            )
        }

        // Returning false lets normal menu processing continue for every item, including home.
        return false
    }

    /**
     * Handle nav-back
     */
    override fun onBackPressed() {
        // Default back handling runs only when the user confirms. Dismissing the dialog keeps the
        // request in progress.
        DialogHelper.showAlertDialog(
            "Weet je zeker dat je de aanvraag wilt annuleren?",
            { _, _ -> super.onBackPressed() },
            null
        )
    }
}
