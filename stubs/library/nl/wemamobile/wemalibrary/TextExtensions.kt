// Stand-in for the in-house library (nl.wemamobile): date, HTML, price, URL and input helpers.
package nl.wemamobile.wemalibrary

import android.text.InputFilter
import android.text.Spanned
import android.transition.TransitionManager
import android.util.Patterns
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal val DUTCH = Locale("nl", "NL")
internal const val READABLE_DATE = "d MMMM yyyy"

// reads the backend's "HH:mm dd-MM-yyyy", or a bare "dd-MM-yyyy"
private fun parseBackendDate(value: String): Date? {
    for (pattern in listOf("HH:mm dd-MM-yyyy", "dd-MM-yyyy")) {
        try {
            val format = SimpleDateFormat(pattern, Locale.getDefault())
            format.isLenient = false
            return format.parse(value.trim()) ?: continue
        } catch (e: Exception) {
        }
    }
    return null
}

// e.g. "14:30 17-12-2026" -> "17 december 2026"; unreadable input comes back as it is
fun String.toReadableDate(): String = formatDate(this, READABLE_DATE)

@JvmName("toReadableDateOf")
fun toReadableDate(value: String): String = value.toReadableDate()

// e.g. "14:30 17-12-2026" -> "14:30"; a bare date has no hours
fun String.getHours(): String {
    return try {
        val format = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault())
        format.isLenient = false
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(format.parse(trim())!!)
    } catch (e: Exception) {
        ""
    }
}

fun formatDate(value: String, pattern: String): String {
    val date = parseBackendDate(value) ?: return value
    return SimpleDateFormat(pattern, DUTCH).format(date)
}

fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

@JvmName("fromHtmlOf")
fun String.fromHtml(): Spanned = fromHtml(this)

// e.g. "12.5" or "12,50" -> "€12,50": one sign character first, then the amount
fun toPrice(value: Double): String = "€" + String.format(DUTCH, "%.2f", value)

fun toPrice(value: String): String {
    val amount = value.trim().replace(",", ".").toDoubleOrNull() ?: return "€$value"
    return toPrice(amount)
}

@JvmName("toPriceOf")
fun String.toPrice(): String = toPrice(this)

fun String.toUrl(): String = if (contains("://")) this else "http://$this"

fun EditText.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches()

@JvmName("isValidEmailOf")
fun isValidEmail(editText: EditText): Boolean = editText.isValidEmail()

fun TextView.isNotEmpty(): Boolean = text.toString().isNotBlank()

// keeps spaces out of the field, e.g. for e-mail addresses
fun EditText.disableSpaces() {
    val noSpaces = InputFilter { source, start, end, _, _, _ ->
        val part = source.subSequence(start, end).toString()
        if (part.contains(" ")) part.replace(" ", "") else null
    }
    filters = filters + noSpaces
}

@JvmName("disableSpacesOf")
fun disableSpaces(editText: EditText) = editText.disableSpaces()

fun delayAnimation(viewGroup: ViewGroup) {
    TransitionManager.beginDelayedTransition(viewGroup)
}
