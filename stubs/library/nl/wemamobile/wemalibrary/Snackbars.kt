// Stand-in for the in-house library (nl.wemamobile): snackbars of the kinds INFO and SUCCESS.
package nl.wemamobile.wemalibrary

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar

// Snackbar's manager holds a bar waiting behind the shown one only weakly; this keeps it until its turn.
private var lastSnackbar: Snackbar? = null

fun showSnackbar(text: String, type: Int) {
    makeSnackbar(text, type).show()
}

// gravity places the bar, e.g. Gravity.TOP (48)
fun showCustomSnackbar(text: String, type: Int, gravity: Int) {
    val snackbar = makeSnackbar(text, type)
    val params = snackbar.view.layoutParams
    if (params is FrameLayout.LayoutParams) {
        params.gravity = gravity
        snackbar.view.layoutParams = params
    }
    snackbar.show()
}

private fun makeSnackbar(text: String, type: Int): Snackbar {
    val snackbar = Snackbar.make(globalContext.findViewById<View>(android.R.id.content)!!, text, Snackbar.LENGTH_LONG)
    snackbar.setBackgroundTint(if (type == SUCCESS) Color.parseColor("#2E7D32") else Color.parseColor("#323232"))
    lastSnackbar = snackbar
    return snackbar
}
