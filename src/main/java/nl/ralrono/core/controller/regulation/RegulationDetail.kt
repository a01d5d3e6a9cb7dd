/*
 * Shows one Regulation received as JSON from RegulationAdapter. onCreate parses it and fills the
 * toolbar title. setupRegulationDetail then picks one of two layouts: the dynamic content list if
 * there is any, otherwise a search bar that filters the child nodes. Either way the child nodes
 * are listed through a RegulationAdapter that shares filteredResult, and a file button opens
 * attachments in a Custom Tab.
 */
package nl.ralrono.core.controller.regulation

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import nl.ralrono.R
import nl.ralrono.core.model.Regulation
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.DynamicContentAdapter
import nl.wemamobile.wemalibrary.globalContext

class RegulationDetail : ApplicationActivity() {
	lateinit var regulation: Regulation
    /**
     * Holds the child nodes currently shown. The same list object is given to RegulationAdapter,
     * so it is cleared and refilled in place rather than replaced.
     */
    var filteredResult = mutableListOf<Regulation>()

    override fun onCreate(savedInstanceState: Bundle?) {
	    super.onCreate(savedInstanceState)
	    setContentView(R.layout.regulation_detail)
	    val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        findViewById<ImageView>(R.id.logo).visibility = View.GONE
        // This must run before anything reads regulation, since the lateinit property is unset
        // until here.
        regulation = Gson().fromJson(intent.getStringExtra("regulation"), Regulation::class.java)
        findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.custom_title).text = regulation.title.string
        // Empties the default title because the custom_title view shows the name instead.
        title = ""
        showBackButton()
        // Seeds the list with every node so the full list shows before any search.
        filteredResult.addAll(regulation.nodes)
        setupRegulationDetail()
    }

    fun setupRegulationDetail() {
        if(regulation.dynamic_content.content.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.regulation_content).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.regulation_content).adapter =
                DynamicContentAdapter(regulation.dynamic_content.content)
        } else {
            findViewById<RecyclerView>(R.id.regulation_content).visibility = View.GONE
            findViewById<LinearLayout>(R.id.search_bar_layout).visibility = View.VISIBLE
            findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    filteredResult.clear()
                    // A blank or whitespace-only query brings back all nodes.
                    if (s.isNullOrBlank()) {
                        filteredResult.addAll(regulation.nodes)
                    } else {
                        // The loop variable shadows the property, but regulation.nodes in the loop
                        // header still reads the property.
                        for (regulation in regulation.nodes) {
                            // This is a case-insensitive substring match: typing "fir" keeps a
                            // node titled "Fire safety".
                            if (regulation.title.string.toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredResult.add(regulation)
                            }
                        }
                    }
                    findViewById<RecyclerView>(R.id.regulation_list).adapter?.notifyDataSetChanged()
                }
            })
        }
        findViewById<RecyclerView>(R.id.regulation_list).layoutManager = LinearLayoutManager(this)
        // This runs in both branches, after the search listener is attached; the listener reaches
        // this adapter only when text changes.
        findViewById<RecyclerView>(R.id.regulation_list).adapter = RegulationAdapter(filteredResult)

        if(regulation.attachments.stringarray.isNotEmpty()) {
            findViewById<TextView>(R.id.file_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.file_btn).setOnClickListener {
                // The callback's index i points back into the same stringarray to pick the chosen
                // attachment.
                DialogHelper.showChoiceDialog(regulation.attachments.stringarray.toMutableList(),
                { _, i ->
                    val builder = CustomTabsIntent.Builder()
                    builder.setToolbarColor(
                        ContextCompat.getColor(
                            globalContext,
                            R.color.colorPrimary
                        )
                    )
                    val customTabsIntent = builder.build()
                    // Any name containing ".pdf" is opened through the Google Docs viewer, with
                    // the media URL as its url parameter. Other files open their media URL
                    // directly.
                    if(regulation.attachments.stringarray[i].contains(".pdf")) {
                        customTabsIntent.launchUrl(
                            globalContext,
                            Uri.parse("https://docs.google.com/gview?embedded=true&url=${Router.getMediaUrl(
                                regulation.attachments.stringarray[i]
                            )}")
                        )
                    } else {
                        customTabsIntent.launchUrl(
                            globalContext,
                            Uri.parse(Router.getMediaUrl(
                                regulation.attachments.stringarray[i]
                            ))
                        )
                    }
                })
            }
        }
    }
}
