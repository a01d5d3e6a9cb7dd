/*
 * Covers the profile tab: editing and saving the personal and ICE fields, refreshing, uploading a
 * profile photo, and viewing or uploading documents. openProfile has to run first in every test,
 * because it sets the lateinit dashboard and profile fields that the helpers read. Saved values
 * are checked on the first record of the backend employees collection, where each field is an
 * object with a string "data". After a save or upload, CoreDataStorage.loggedUser is checked again
 * to show that the user was reloaded.
 */
package nl.ralrono

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import nl.ralrono.core.controller.Dashboard
import nl.ralrono.core.controller.profile.DocumentDetail
import nl.ralrono.core.controller.profile.DocumentUploadScreen
import nl.ralrono.core.controller.profile.Profile
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : AppTest() {
    private lateinit var dashboard: Dashboard
    private lateinit var profile: View

    /**
     * Selects the tab through selectedItemId, waits until a Profile fragment is among the
     * NavHostFragment's children, and keeps that fragment's root view for the helpers.
     */
    private fun openProfile() {
        dashboard = startDashboard()
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.profile
        val host = dashboard.supportFragmentManager.findFragmentById(R.id.mainFragment) as NavHostFragment
        waitUntil { host.childFragmentManager.fragments.any { it is Profile } }
        profile = host.childFragmentManager.fragments.first { it is Profile }.requireView()
    }

    /**
     * The first employee record is the signed-in user, as its name and phone on screen show.
     */
    private fun me(): JsonObject = backend.collection("employees")[0].asJsonObject

    private fun stored(field: String) = me()[field].asJsonObject["data"].asString

    private fun field(id: Int) = profile.findViewById<EditText>(id)

    /**
     * Scrolls to the row, waits for its holder, clicks it and returns the intent that the click
     * started.
     */
    private fun openDocument(position: Int): Intent {
        val list = profile.findViewById<RecyclerView>(R.id.document_list)
        list.scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        // `also` stores the holder inside the condition, so the holder found last is the one
        // clicked.
        waitUntil { list.findViewHolderForAdapterPosition(position).also { holder = it } != null }
        holder!!.itemView.performClick()
        return shadowOf(dashboard).nextStartedActivity
    }

    @Test
    fun editProfileNeedsEveryIceFieldThenSavesAndReloads() {
        openProfile()
        assertEquals("Tessa de Vries", profile.findViewById<TextView>(R.id.name_label).text.toString())
        assertEquals("030-1234567", field(R.id.phone).text.toString())
        profile.findViewById<View>(R.id.ice_btn).performClick()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.ice_layout).visibility)
        // An emptied ICE phone makes the save fail with the required-fields text, and the stored
        // value stays as it was.
        field(R.id.ice_phone).setText("")
        profile.findViewById<View>(R.id.save_btn).performClick()
        waitUntil { shows(dashboard, "Vul alle verplichte correct velden in") }
        assertEquals("06-87654321", stored("ice_phone"))

        field(R.id.ice_phone).setText("06-11223344")
        field(R.id.ice_relation).setText("Broer")
        // Switches back to the personal section so that phone and place can be edited.
        profile.findViewById<View>(R.id.profile_btn).performClick()
        field(R.id.phone).setText("030-7654321")
        field(R.id.place).setText("Amersfoort")
        profile.findViewById<View>(R.id.save_btn).performClick()
        waitUntil { shows(dashboard, "Profiel gewijzigd") }
        assertEquals("06-11223344", stored("ice_phone"))
        assertEquals("Broer", stored("ice_relation"))
        assertEquals("030-7654321", stored("phone"))
        assertEquals("Amersfoort", stored("place"))
        // Untouched fields such as first_name are sent back unchanged.
        assertEquals("Tessa", stored("first_name"))
        // the user was loaded again
        assertEquals("06-11223344", CoreDataStorage.loggedUser.employee.ice_phone.string)
        assertEquals("Amersfoort", CoreDataStorage.loggedUser.employee.place.string)
    }

    @Test
    fun anEditedFirstNameIsSaved() {
        openProfile()
        // The name field is the one that saves as first_name.
        field(R.id.name).setText("Tes")
        profile.findViewById<View>(R.id.save_btn).performClick()
        waitUntil { shows(dashboard, "Profiel gewijzigd") }
        assertEquals("Tes", stored("first_name"))
    }

    @Test
    fun leavingTheProfileWhileItRefreshes() {
        openProfile()
        // Keeps a reference so that the wait can spot a newly assigned user object.
        val before = CoreDataStorage.loggedUser
        holdingAnswers(backend) {
            // The refresh is started and the tab switched away while holdingAnswers wraps the
            // backend.
            pullDown(profile.findViewById(R.id.refresh_layout))
            dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.newsOverview
            MoreUi.idle()
        }
        // `!==` compares identity: the refresh still replaces loggedUser even though the profile
        // was left.
        waitUntil { CoreDataStorage.loggedUser !== before }
    }

    @Test
    fun pickedProfilePhotoIsUploadedAndUserReloaded() {
        openProfile()
        pick(dashboard, profile.findViewById(R.id.profile_pic), "feed_3.png")
        waitUntil { shows(dashboard, "Profielfoto bijgewerkt") }
        val picture = me()["picture"].asJsonObject["data"].asJsonArray[0].asString
        // The picture name stored on the backend differs from the earlier one, and the reloaded
        // user carries that new name.
        assertNotEquals("avatar_tessa.png", picture)
        assertEquals(picture, CoreDataStorage.loggedUser.employee.picture.stringarray[0])
    }

    @Test
    fun documentsOpenForViewingAndOneIsUploadedWithPhotosAndDate() {
        openProfile()
        // The document section also shows plus_btn.
        profile.findViewById<View>(R.id.document_btn).performClick()
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.plus_btn).visibility)

        // a stored document opens read-only with its number, dates and both photos
        val detail = Robolectric.buildActivity(DocumentDetail::class.java, openDocument(0)).setup().get()
        assertEquals("RB1234567", detail.findViewById<EditText>(R.id.document_no).text.toString())
        assertEquals("01-03-2029", detail.findViewById<EditText>(R.id.end_date).text.toString())
        assertEquals(2, detail.findViewById<SliderLayout>(R.id.slider).sliderImageCount)
        // A stored document is read-only, so its send button is hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.send_btn).visibility)

        // a reused row that showed an expiry date shows none for a document without an end date
        val list = profile.findViewById<RecyclerView>(R.id.document_list)
        // Binding position 2, a document without an end date, into the holder of row 0 imitates
        // row reuse. The subtitle must then be hidden again.
        val row = list.findViewHolderForAdapterPosition(0)!!
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(row, 2)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.document_subtitle).visibility)

        // a document not yet sent opens the upload screen
        val intent = openDocument(2)
        assertEquals(DocumentUploadScreen::class.java.name, intent.component!!.className)
        val upload = Robolectric.buildActivity(DocumentUploadScreen::class.java, intent).setup().get()
        // start_date is hidden for this document, and further on it is sent as JSON null.
        assertEquals(View.GONE, upload.findViewById<View>(R.id.start_date).visibility)
        // Sending with nothing filled in is refused with the all-fields text.
        upload.findViewById<View>(R.id.send_btn).performClick()
        waitUntil { shows(upload, "Vul alle velden in") }

        // Camera permission is granted before picking, so the pick is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        pick(upload, upload.findViewById(R.id.front_image_btn), "doc_vca.png")
        pick(upload, upload.findViewById(R.id.back_image_btn), "feed_3.png")
        // Both photos end up in imagesForSlider, and the back button's label changes once its
        // photo is set.
        waitUntil { upload.imagesForSlider.size == 2 }
        assertEquals("FOTO WIJZIGEN", upload.findViewById<TextView>(R.id.back_btn_text).text.toString())
        upload.findViewById<EditText>(R.id.document_no).setText("ID-4455")
        upload.findViewById<View>(R.id.end_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 4 is the fifth month, written as 05 in the
        // end_date that is sent.
        picker.updateDate(2031, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { upload.findViewById<EditText>(R.id.end_date).text.toString() == "20 mei 2031" }

        upload.findViewById<View>(R.id.send_btn).performClick()
        waitUntil { upload.isFinishing }
        // The sent upload is found by its document_type among all stored documents.
        val sent = backend.collection("documents").map { it.asJsonObject }.first { it["document_type"].asString == "dt_id" }
        assertEquals("ID-4455", sent["document_id"].asString)
        assertEquals("20-05-2031", sent["end_date"].asString)
        assertTrue(sent["start_date"].isJsonNull)
        assertTrue(sent["picture"].asString.isNotEmpty() && sent["back_picture"].asString.isNotEmpty())
        // the user was loaded again with the document now sent
        assertNull(CoreDataStorage.loggedUser.document.firstOrNull { it.document_type == "dt_id" && it._id == null })
    }
}
