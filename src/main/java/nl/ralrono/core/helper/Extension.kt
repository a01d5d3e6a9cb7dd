package nl.ralrono.core.helper

import android.content.res.Resources

import androidx.navigation.NavController

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import nl.ralrono.R
import nl.ralrono.core.model.FormField
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.getGlobalContext

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.EasyImage

// general shortcuts and information for the app
var EMPLOYEE_ID = "EMPLOYEE_ID"

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var navController: NavController

/**
 * Stays null until a form field is selected.
 */
var selectedFormfield: FormField? = null

fun getSingleImagePicker() : EasyImage {
    return EasyImage.Builder(getGlobalContext())
        .setCopyImagesToPublicGalleryFolder(false)
        .setChooserType(ChooserType.CAMERA_AND_GALLERY).allowMultiple(true)
        .build()
}

/**
 * Multiplies by the display density, e.g. 10 at density 2.0 gives 20.
 */
fun Int.pxToDp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

// show a custom snackbar through the library, always passing 48 as third argument
fun showCustomSnackbar(title: String, type: Int) {
    nl.wemamobile.wemalibrary.showCustomSnackbar(
        title, type, 48
    )
}

// same as showCustomSnackbar
fun showCustomDelayedSnackbar(title: String, type: Int) {
    nl.wemamobile.wemalibrary.showCustomSnackbar(
        title, type, 48
    )
}

// map backend string with id to frontend string with full text of the chosen option
fun getTitleFromType(type: String): String {
    // An unknown type gives an empty title.
    return when(type) {
        "toolbox" -> "Toolbox"
        "safety" -> "(Bijna) ongeval melden"
        "profile" -> "Profiel"
        "regulation" -> "Documentatie"
        "more" -> "Meer"
        "news" -> "Nieuws"
        "message" -> "Berichten"
        "inspection" -> "Werkplekinspectie"
        "network" -> "Smoelenboek"
        else -> ""
    }
}

// map backend string with id to the icon for that option
fun getIconFromType(type: String): Int {
    // An unknown type falls back to the cross icon.
    return when(type) {
        "employee_feed" -> R.drawable.feed
        "declaration" -> R.drawable.declarations
        "agenda" -> R.drawable.calendar
        "code95" -> R.drawable.courses
        "absence" -> R.drawable.absence
        "toolbox" -> R.drawable.toolbox
        "safeguard" -> R.drawable.safeguard
        "safety" -> R.drawable.safety
        "profile" -> R.drawable.profile
        "regulation" -> R.drawable.manual
        "info" -> R.drawable.info
        "more" -> R.drawable.menu
        "news" -> R.drawable.news
        "sick" -> R.drawable.ambulance
        "incident" -> R.drawable.almost_accident
        "damagereport" -> R.drawable.damage
        "clothes" -> R.drawable.clothing
        "message" -> R.drawable.messages
        "inspection" -> R.drawable.inspection
        "network" -> R.drawable.faces
        else -> R.drawable.cross
    }
}

// convert a dd-MM-yyyy string to a Date, falling back to the current date
fun String.toSimpleDate(): Date {
    return try {
        // SimpleDateFormat is lenient by default, so "31-02-2020" rolls over to 2 March instead of
        // failing.
        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        // A failed parse returns the current date, so callers cannot tell bad input from today.
        Date()
    }
}

// return the correct fragment from the type -> fragmentId
fun getFragmentFromType(type: String): Int {
    // An unknown type opens the news overview.
    return when(type) {
        "employee_feed" -> R.id.feedOverview
        "declaration" -> R.id.declarationOverview
        "agenda" -> R.id.agendaScreen
        "absence" -> R.id.absenceOverview
        "toolbox" -> R.id.toolboxOverview
        "safety" -> R.id.safetyScreen
        "profile" -> R.id.profile
        "regulation" -> R.id.regulationScreen
        "info" -> R.id.infoOverview
        "more" -> R.id.moreScreen
        "news" -> R.id.newsOverview
        "sick" -> R.id.sicknessOverview
        "incident" -> R.id.incidentScreen
        "damagereport" -> R.id.damageInfoScreen
        "clothes" -> R.id.clothesOverview
        "message" -> R.id.messageOverview
        "inspection" -> R.id.inspectionScreen
        "network" -> R.id.networkOverview
        else -> R.id.newsOverview
    }
}

// convert form data to a valid string which is needed to send data to the API
fun setupFormFieldsToSend(formFields: List<FormField>, files: HashMap<String, LocalFile>, objectToSend: String): String {
    var objectToSend = objectToSend
    for (field in formFields) {
        // Fields without local data are left out of the payload completely.
        if (field.localData != null) {
            if (field.type == "media") {
                val fileIndexes = arrayListOf<String>()
                for ((pos, file) in (field.localData as List<LocalFile>).withIndex()) {
                    // Each file gets a key of field id plus index, e.g. field "7" with two files
                    // gives "7_0" and "7_1". Only these keys go in the JSON, and the files are
                    // added to the caller's map under them.
                    val fileId = "${field.id}_${pos}"
                    fileIndexes.add(fileId)
                    files[fileId] = file
                }
                objectToSend =
                    objectToSend + "\"${field.id}\": { \"data\": ${Gson().toJson(fileIndexes)} }, "
            } else if (field.type == "select"){
                // Select data is sent as its toString() text, together with the field's options.
                objectToSend =
                    objectToSend + "\"${field.id}\": { \"data\": ${Gson().toJson(field.localData.toString())}, " +
                            " \"dataOptions\": ${Gson().toJson(field.dataOptions)} }, "
            } else {
                objectToSend =
                    objectToSend + "\"${field.id}\": { \"data\": ${Gson().toJson(field.localData)} }, "
            }
        }
    }

    // Strips the trailing ", " left by the last entry; with nothing appended to an empty prefix the
    // object is empty.
    objectToSend = objectToSend.removeSuffix(", ")
    // Braces are added only here, so the prefix passed in must be bare key-value entries ending in
    // ", ", or be empty.
    objectToSend = "{$objectToSend}"
    return objectToSend
}
