/*
 * Shows an explanation text: the "description" extra is rendered as HTML under a fixed toolbar
 * title.
 */
package nl.ralrono.core.controller

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import kotlinx.android.synthetic.main.info_screen.*

import nl.ralrono.R
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.fromHtml
import nl.wemamobile.wemalibrary.globalContext

class InfoScreen : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_screen)
        setupToolbar(toolbar)
        // The toolbar views are looked up through globalContext rather than through the local
        // toolbar. The logo is hidden and the custom title is shown, with the activity title
        // blanked.
        globalContext.findViewById<ImageView>(R.id.logo).visibility = View.GONE
        globalContext.findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        globalContext.findViewById<TextView>(R.id.custom_title).text = "Toelichting"
        globalContext.title = ""
        showBackButton()

        // The "description" extra must be present, since the !! throws on a missing one.
        description.text = fromHtml(intent.getStringExtra("description")!!)
    }
}
