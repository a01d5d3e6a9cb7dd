/*
 * Shows one agenda event and lets the user sign up for it or decline it. onCreate takes the event
 * from CoreDataStorage.passedIntentData the first time and calls setupDetail, which fills every
 * view from agendaItem. After a decline sent through CoreApi.registerForAgenda, or a result from
 * RegisterScreen arriving in onActivityResult, the same three steps run. The event is looked up
 * again by _id in CoreDataStorage.agendaItems and stored back into passedIntentData, and then
 * setupDetail redraws the screen, so the shared state and the screen show the same copy.
 */
package nl.ralrono.core.controller.more.agenda

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.model.Agenda
import nl.ralrono.core.model.AgendaRegistrationToSend
import nl.wemamobile.api.Router
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.DynamicContentAdapter
import nl.wemamobile.wemalibrary.getGlobalContext
import nl.wemamobile.wemalibrary.toReadableDate
import nl.wemamobile.wemalibrary.getHours
import nl.wemamobile.wemalibrary.toPrice
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.openFullScreen
import nl.wemamobile.wemalibrary.showSnackbar
import nl.wemamobile.wemalibrary.INFO

class AgendaDetail : ApplicationActivity() {
    /**
     * Holds the event the screen is built from. It is set once in onCreate and then replaced after
     * each registration change; setupDetail reads every value from it.
     */
    lateinit var agendaItem: Agenda

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agenda_detail)
        findViewById<Toolbar>(R.id.toolbar).let {
            setupToolbar(it)
        }
        title = ""
        showBackButton()
        // The toolbar is reached through getGlobalContext(): the logo is hidden and the custom
        // title is shown, and that title then gets the event's start date.
        getGlobalContext().findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = View.GONE
        getGlobalContext().findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        // An already set item is kept. On first creation, passedIntentData must hold an Agenda, or
        // the cast throws.
        if(!::agendaItem.isInitialized) {
            agendaItem = CoreDataStorage.passedIntentData as Agenda
        }
        getGlobalContext().findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = agendaItem.start_datetime.string.toReadableDate()
        setupDetail()
    }

    /**
     * Can run many times. Each run rewrites the texts, the adapter, the images and the button
     * listener from the current agendaItem.
     */
    fun setupDetail() {
        // A multi-day event puts both ends into the date view, as "<start date> om <start hours>
        // tot", a line break, then "<end date> om <end hours>". The time view is not written in
        // that branch. A single-day event splits the date and the hour range over two views.
        if(agendaItem.multiple_days) {
            findViewById<TextView>(R.id.date).text = "${agendaItem.start_datetime.string.toReadableDate()} om ${agendaItem.start_datetime.string.getHours()} tot\n${agendaItem.end_datetime.string.toReadableDate()} om ${agendaItem.end_datetime.string.getHours()}"
        } else {
            findViewById<TextView>(R.id.date).text = "${agendaItem.start_datetime.string.toReadableDate()}"
            findViewById<TextView>(R.id.time).text = "${agendaItem.start_datetime.string.getHours()} tot ${agendaItem.end_datetime.string.getHours()}"
        }
        findViewById<TextView>(R.id.agenda_title).text = agendaItem.name.string
        findViewById<TextView>(R.id.location).text = agendaItem.location.string
        // The employee price always ends in "pp". The guest price is added only when guests are
        // allowed and guest_costs is not empty. For example, an empty guest_costs gives just
        // "<price> pp".
        if(agendaItem.registration_guest_allowed.boolean) {
            findViewById<TextView>(R.id.costs).text = "${agendaItem.employee_costs.string.toPrice()} pp" + if(agendaItem.guest_costs.string != "") " (${agendaItem.guest_costs.string.toPrice()} per gast)" else ""
        } else {
            findViewById<TextView>(R.id.costs).text = "${agendaItem.employee_costs.string.toPrice()} pp"
        }
        findViewById<RecyclerView>(R.id.description).layoutManager = LinearLayoutManager(this)
        // The description is not plain text; it is a list built by DynamicContentAdapter from
        // dynamic_content.content.
        findViewById<RecyclerView>(R.id.description).adapter = DynamicContentAdapter(agendaItem.dynamic_content.content)
        findViewById<TextView>(R.id.location).setOnClickListener {
            // "geo:0,0?q=" asks the map app to search for map_location instead of using fixed
            // coordinates. setPackage sends the intent to Google Maps only.
            val in_gmap = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${agendaItem.map_location.string}"))
            in_gmap.setPackage("com.google.android.apps.maps")
            startActivity(in_gmap)
        }
        // With no image paths, neither the slider nor the image view is changed. One path uses the
        // single image view, and two or more use the slider. Tapping either one opens the whole
        // list full screen.
        if(agendaItem.overview_image.stringarray.isNotEmpty()) {
            if(agendaItem.overview_image.stringarray.size == 1) {
                findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
                findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                // Router.getMediaUrl turns the stored path into the URL that gets loaded.
                findViewById<ImageView>(R.id.image).loadImage(Router.getMediaUrl(agendaItem.overview_image.stringarray[0]))
                findViewById<ImageView>(R.id.image).setOnClickListener {
                    findViewById<ImageView>(R.id.image).openFullScreen(agendaItem.overview_image.stringarray)
                }
            } else {
                findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE
                // setupDetail runs again after a change, so the earlier slides go first.
                findViewById<SliderLayout>(R.id.slider).removeAllSliders()
                agendaItem.overview_image.stringarray.forEach {
                    findViewById<SliderLayout>(R.id.slider).addSlider(CustomSlider()
                            .image(Router.getMediaUrl(it))
                            .setOnSliderClickListener {
                                findViewById<SliderLayout>(R.id.slider).openFullScreen(agendaItem.overview_image.stringarray)
                            })
                }
            }
        }
        // The button appears only for events that need registration. Its label follows the state:
        // "accepted" gives AANGEMELD, any other state gives AFGEMELD, and no registration at all
        // shows the days left.
        if(agendaItem.registration_required.boolean) {
            if(agendaItem.registration != null) {
                if(agendaItem.registration!!.state == "accepted") {
                    findViewById<TextView>(R.id.register_btn).text = "AANGEMELD"
                } else {
                    findViewById<TextView>(R.id.register_btn).text = "AFGEMELD"
                }
            } else {
                findViewById<TextView>(R.id.register_btn).text = "AAN- OF AFMELDEN (NOG ${agendaItem.registration_days_left} DAGEN)"
            }
            findViewById<TextView>(R.id.register_btn).visibility = View.VISIBLE
            // The listener is set again on each setupDetail run, so it always reads the current
            // agendaItem. Its branches follow the same three states as the label.
            findViewById<TextView>(R.id.register_btn).setOnClickListener {
                if(agendaItem.registration != null) {
                    if(agendaItem.registration!!.state == "accepted") {
                        // User is registered && can change registration
                        if(agendaItem.registration_required.boolean) {
                            // Choice 0 opens RegisterScreen with request code 200, and any other
                            // choice declines at once.
                            DialogHelper.showChoiceDialog(mutableListOf("Aanmelding aanpassen", "Afmelden"), { di, i ->
                                when(i) {
                                    0 -> {
                                        getGlobalContext().startActivityForResult(Intent(getGlobalContext(), RegisterScreen::class.java), 200)
                                    }
                                    else -> {
                                        // A decline sends the event id, the state "declined" and
                                        // the logged-in employee's id. The progress dialog stays
                                        // up until the callback runs.
                                        val send = AgendaRegistrationToSend()
                                        send.event_id = agendaItem._id
                                        send.state = "declined"
                                        send.employee_id = CoreDataStorage.loggedUser.employee._id
                                        DialogHelper.showProgressDialog()
                                        CoreApi.registerForAgenda(send){
                                            DialogHelper.hideProgressDialog()
                                            // The event is fetched again from the shared list by
                                            // _id, and !! throws if it is not there. The copy is
                                            // then written back to passedIntentData before the
                                            // redraw.
                                            agendaItem = CoreDataStorage.agendaItems.find { it._id == agendaItem._id }!!
                                            CoreDataStorage.passedIntentData = agendaItem
                                            setupDetail()
                                        }
                                    }
                                }
                            })
                        } else {
                            showSnackbar("Het is niet meer mogelijk om je aanmelding aan te passen", INFO)
                        }
                    } else {
                        // User declined
                        DialogHelper.showAlertDialog("Je bent afgemeld. Wil je je toch aanmelden?", { dialog: DialogInterface, i: Int ->
                            getGlobalContext().startActivityForResult(Intent(getGlobalContext(), RegisterScreen::class.java), 200)
                        }, null)
                    }
                } else {
                    // User not registered
                    DialogHelper.showChoiceDialog(mutableListOf("Aanmelden", "Afmelden"), { di, i ->
                        when(i) {
                            0 -> {
                                getGlobalContext().startActivityForResult(Intent(getGlobalContext(), RegisterScreen::class.java), 200)
                            }
                            else -> {
                                val send = AgendaRegistrationToSend()
                                send.event_id = agendaItem._id
                                send.state = "declined"
                                send.employee_id = CoreDataStorage.loggedUser.employee._id
                                DialogHelper.showProgressDialog()
                                CoreApi.registerForAgenda(send){
                                    DialogHelper.hideProgressDialog()
                                    agendaItem = CoreDataStorage.agendaItems.find { it._id == agendaItem._id }!!
                                    CoreDataStorage.passedIntentData = agendaItem
                                    setupDetail()
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // It checks the result code, not the request code, for 200 and needs non-null data. It
        // then reloads and redraws the same way as the decline path.
        if(resultCode == 200 && data != null) {
            agendaItem = CoreDataStorage.agendaItems.find { it._id == agendaItem._id }!!
            CoreDataStorage.passedIntentData = agendaItem
            setupDetail()
        }
    }
}
