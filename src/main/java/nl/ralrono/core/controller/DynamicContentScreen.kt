/*
 * Shows content passed in by intent. The "title" extra becomes the toolbar title. The "content"
 * extra, a JSON string, is parsed with Gson into DefaultData, and its content list is shown in a
 * vertical list.
 */
package nl.ralrono.core.controller

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import kotlinx.android.synthetic.main.dynamic_content_screen.*

import nl.ralrono.R
import nl.wemamobile.model.DefaultData
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DynamicContentAdapter
import nl.wemamobile.wemalibrary.globalContext

class DynamicContentScreen: ApplicationActivity() {

    /**
     * Assigned in onCreate. Because it is lateinit, reading it before that throws.
     */
    lateinit var dynamicContent: DefaultData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dynamic_content_screen)
        setupToolbar(toolbar)

        // The custom title replaces the logo, and the activity title is blanked so that only the
        // custom title shows.
        toolbar.findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.logo).visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.custom_title).text = intent.getStringExtra("title")
        this@DynamicContentScreen.title = ""
        showBackButton()
        dynamicContent = Gson().fromJson(intent.getStringExtra("content"), DefaultData::class.java)

        dynamic_content.layoutManager = LinearLayoutManager(globalContext)
        dynamic_content.adapter = DynamicContentAdapter(dynamicContent.content)
    }
}
