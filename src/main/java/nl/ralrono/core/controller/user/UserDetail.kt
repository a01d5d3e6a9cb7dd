/*
 * Shows one employee's details, received as Gson JSON in the "employee" intent extra that
 * UserAdapter sends. onCreate must parse the employee into user before setupDetail runs, because
 * setupDetail reads it throughout. setupDetail fills in the name, function, email, phone and
 * picture and wires the call, WhatsApp and mail buttons. currentEmail is set there and shared
 * between the email text and the mail button. Empty values show "Nog niet ingevuld", and the
 * buttons show a snackbar instead of acting.
 */
package nl.ralrono.core.controller.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import nl.ralrono.R
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.EmployeeUser
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadRoundedImage
import nl.wemamobile.wemalibrary.openFullScreen
import java.util.Arrays

class UserDetail : ApplicationActivity() {

    /**
     * Assigned in onCreate before setupDetail; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var user: EmployeeUser
    /**
     * Stays empty unless public_mail has text, and both the email text and the mail button decide
     * on it.
     */
    private var currentEmail = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_detail)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(toolbar)
        title = ""
        showBackButton()

        // Vang de medewerker op die is meegestuurd vanuit de startActivity
        user = Gson().fromJson(intent.getStringExtra("employee"), EmployeeUser::class.java)

        // The logo is hidden and the custom title shows the employee's first name in its place.
        globalContext.findViewById<ImageView>(R.id.logo).visibility = GONE
        globalContext.findViewById<TextView>(R.id.custom_title).visibility = VISIBLE
        globalContext.findViewById<TextView>(R.id.custom_title).text = user.first_name.string

        setupDetail()
    }

    fun setupDetail() {
        if (user.public_mail.string.isNotEmpty()) {
            currentEmail = user.public_mail.string!!
        }

        // The joined name always contains the space, so the check needs more than one visible
        // character. First name "A" with an empty last name gives "A " (length 2) and shows the
        // placeholder, while "Al " (length 3) is shown.
        findViewById<TextView>(R.id.name).text = if ((user.first_name.string + " " + user.last_name.string).length > 2) {
            user.first_name.string + " " + user.last_name.string
        } else "Nog niet ingevuld"

        // Unlike in the list row, the " - " here follows any non-empty job_function, whatever the
        // department and location hold.
        if (user.job_function.string != "") {
            findViewById<TextView>(R.id.function).text = user.job_function.string + " - " + user.department.display_value + " " + user.location.display_value
        } else {
            findViewById<TextView>(R.id.function).text = user.department.display_value.toString() + " " + user.location.display_value
        }

        findViewById<TextView>(R.id.email).text = if (currentEmail.isNotEmpty()) {
            currentEmail
        } else "Nog niet ingevuld"

        findViewById<TextView>(R.id.private_phone).text = if (user.phone.string.isNotEmpty()) {
            user.phone.string
        } else "Nog niet ingevuld"

        findViewById<ImageView>(R.id.call_btn).setOnClickListener {
            if (user.phone.string!!.isNotEmpty()) {
                // The number is dialed only after checkPersmissions reports CALL_PHONE as
                // approved; ACTION_CALL places the call directly and needs that permission.
                Arrays.asList(Manifest.permission.CALL_PHONE).checkPersmissions {permissionsApproved ->
                    if (permissionsApproved) {
                        val callIntent = Intent(Intent.ACTION_CALL)
                        // Dashes and spaces are stripped, so "06-123 45678" becomes
                        // "tel:0612345678".
                        callIntent.data = Uri.parse("tel:" + user.phone.string!!.replace("-", "").replace(" ", ""))
                        startActivity(callIntent)
                    }
                }
            } else {
                showCustomSnackbar("Geen geldig telefoonnummer", INFO)
            }
        }

        findViewById<ImageView>(R.id.chat_btn).setOnClickListener {
            if( user.phone.string!!.isNotEmpty()){
                Arrays.asList(Manifest.permission.CALL_PHONE).checkPersmissions {permissionsApproved ->
                    if (permissionsApproved){
                        // "+31" takes the place of the stripped number's leading zero, so
                        // "0612345678" and "612345678" both become "+31612345678".
                        val phone = "+31"+user.phone.string!!.replace("-", "").replace(" ", "").removePrefix("0")
                        try {
                            // setPackage limits the intent to WhatsApp. If WhatsApp is not
                            // installed, startActivity throws ActivityNotFoundException, which is
                            // caught below to show the install hint.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$phone")).setPackage("com.whatsapp"))
                        } catch (e: Exception) {
                            showCustomSnackbar("Installeer eerst whatsapp voordat u deze functie kunt gebruiken", INFO)
                        }
                    }}
            } else {
                showCustomSnackbar("Geen geldig telefoonnummer", INFO)
            }
        }

        findViewById<ImageView>(R.id.mail_btn).setOnClickListener {
            if (currentEmail.isNotEmpty()) {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.type = "message/plain"
                // The chooser lets the user pick the mail app for the mailto address.
                emailIntent.data = Uri.parse("mailto:" + currentEmail)
                globalContext.startActivity(Intent.createChooser(emailIntent, "Verstuur email.."))
            } else {
                showCustomSnackbar("Gebruiker heeft nog geen email ingevuld", INFO)
            }
        }

        // Only when the employee has pictures does tapping the image open a full-screen view of
        // the whole list; the placeholder gets no click listener.
        if (user.picture.stringarray.isNotEmpty()) {
            findViewById<ImageView>(R.id.profile_img).loadRoundedImage(Router.getMediaUrl(user.picture.stringarray[0]))
            findViewById<ImageView>(R.id.profile_img).setOnClickListener {
                findViewById<ImageView>(R.id.profile_img).openFullScreen(user.picture.stringarray)
            }
        } else {
            findViewById<ImageView>(R.id.profile_img).loadRoundedImage(R.drawable.user_placeholder_profile)
        }
    }
}
