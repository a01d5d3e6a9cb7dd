/*
 * Shows the logged-in employee's profile in a fragment with three tabs: personal details, an
 * emergency (ICE) contact, and documents that can be sent again. The form fields are filled from
 * CoreDataStorage.loggedUser, and saving sends every field back through CoreApi.updateUser. A
 * photo picked through the EasyImage chooser returns in onActivityResult and is uploaded as the
 * profile picture. Choosing a document stores it in CoreDataStorage.passedIntentData before
 * DocumentUploadScreen opens. The fragment also drives views that belong to the activity
 * (logout_txt, plus_btn, the title) through globalContext. onViewCreated wires everything,
 * onResume rebuilds the document list, and onDestroyView removes the decor-view layout listener.
 */
package nl.ralrono.core.controller.profile

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.LoginScreen
import nl.ralrono.core.controller.SelectScreen
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.EMPLOYEE_ID
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.Document
import nl.ralrono.core.model.EmployeeToUpdate
import nl.wemamobile.api.Router
import nl.wemamobile.model.DefaultData
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.FileHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.SharedPreferenceHelper
import nl.wemamobile.wemalibrary.disableSpaces
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.isNotEmpty
import nl.wemamobile.wemalibrary.loadRoundedImage

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class Profile: ApplicationFragment() {

    /**
     * Holds only the logged-in user's documents whose resubmission_allowed is true, rebuilt by
     * refreshDocuments. Its order matters: the plus button maps a picked row index straight back
     * into this list.
     */
    var documentsToSend = listOf<Document>()

    /** Put on the activity's decor view with this fragment's view and taken off with it. */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Inflates R.layout.profile. All view lookups below run after this, through requireView().
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile, null)
    }

    /**
     * Order matters here: the keyboard listener and every click handler must exist before
     * setupProfileScreen fills the form. The document list is built later in onResume, so
     * documentsToSend stays empty until then.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupKeyboardListener()
        // Passing this as the chooser's host sends the picker result to this fragment's
        // onActivityResult.
        requireView().findViewById<ImageView>(R.id.profile_pic).setOnClickListener { getEasyImage().openChooser(this) }

        // logout_txt and plus_btn are activity views, found through globalContext, so this
        // fragment changes their visibility and handlers for as long as it is shown.
        globalContext.findViewById<TextView>(R.id.logout_txt).visibility = View.VISIBLE
        globalContext.findViewById<TextView>(R.id.logout_txt).setOnClickListener {
            // Only the positive action is given a lambda. On confirm it overwrites the stored
            // EMPLOYEE_ID preference, opens LoginScreen, and finishes the current activity so Back
            // cannot return here.
            DialogHelper.showAlertDialog("Weet je zeker dat je wilt uitloggen?",{ dialogInterface: DialogInterface, i: Int ->
                SharedPreferenceHelper.savePreferenceString(EMPLOYEE_ID,"")
                globalContext.startActivity(Intent(globalContext, LoginScreen::class.java))
                globalContext.finish()
            },null)

        }

        globalContext.findViewById<ImageView>(R.id.plus_btn).setOnClickListener {
            // With no sendable documents, an info snackbar is shown instead of an empty selection
            // list.
            if (documentsToSend.isNotEmpty()) {
                // The names are mapped from documentsToSend in its own order, so a selected index
                // i points at documentsToSend[i]. This holds only while documentsToSend is still
                // the list that built the names.
                SelectScreen(
                    documentsToSend.map { it.document_name }.toMutableList(),
                    emptyList(),
                    false
                ) {

                    // Only the first selected index is used. An empty result, when nothing was
                    // picked, opens nothing.
                    if (it.isNotEmpty()) {
                        // The chosen Document is passed through shared static storage rather than
                        // Intent extras, so it must be set before the activity starts.
                        CoreDataStorage.passedIntentData = documentsToSend[it[0]]
                        globalContext.startActivity(
                            Intent(
                                globalContext,
                                DocumentUploadScreen::class.java
                            )
                        )
                    }

                }.show()
            } else {
                showCustomSnackbar("Je hebt geen documenten om te versturen", INFO)
            }
        }

        globalContext.title = ""
        // Joins first and last name with one space; for example, first name A and last name B
        // gives "A B". setupProfileScreen does not set this label.
        requireView().findViewById<TextView>(R.id.name_label).text = CoreDataStorage.loggedUser.employee.first_name.string + " " + CoreDataStorage.loggedUser.employee.last_name.string

        // The refresh callback reads CoreDataStorage.loggedUser again through setupProfileScreen
        // and refreshDocuments.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            //refresh layout
            CoreApi.getUser {
                // Stops the spinner and then refills every field from the fresh user, which
                // overwrites any unsaved edits in the form; a profile left meanwhile has no view.
                if (getView() == null) return@getUser
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                setupProfileScreen()
                refreshDocuments()
            }
        }

        setupSegmentedControl()
        setupProfileScreen()

    }

    /**
     * Each of the three tab handlers marks its own button (white text, segmented_selected
     * background) and clears the other two (no background, dimmed text). It then shows only its
     * own layout. plus_btn appears only on the documents tab, while logout_txt and save_btn appear
     * on the profile and ICE tabs. Adding a tab means updating all three handlers.
     */
    private fun setupSegmentedControl() {
        requireView().findViewById<TextView>(R.id.document_btn).setOnClickListener {
            globalContext.findViewById<ImageView>(R.id.plus_btn).visibility = View.VISIBLE
            globalContext.findViewById<TextView>(R.id.logout_txt).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.document_btn).setTextColor(ResourcesCompat.getColor(resources, R.color.white,null))
            requireView().findViewById<TextView>(R.id.document_btn).setBackgroundResource(R.drawable.segmented_selected)

            requireView().findViewById<TextView>(R.id.profile_btn).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.profile_btn).setTextColor(Color.parseColor("#80434B55"))

            requireView().findViewById<TextView>(R.id.ice_btn).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.ice_btn).setTextColor(Color.parseColor("#80434B55"))

            requireView().findViewById<LinearLayout>(R.id.profile_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ice_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.save_btn).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.document_layout).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.profile_btn).setOnClickListener {
            globalContext.findViewById<ImageView>(R.id.plus_btn).visibility = View.GONE
            globalContext.findViewById<TextView>(R.id.logout_txt).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.profile_btn).setTextColor(ResourcesCompat.getColor(resources, R.color.white,null))
            requireView().findViewById<TextView>(R.id.profile_btn).setBackgroundResource(R.drawable.segmented_selected)

            requireView().findViewById<TextView>(R.id.document_btn).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.document_btn).setTextColor(Color.parseColor("#80434B55"))

            requireView().findViewById<TextView>(R.id.ice_btn).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.ice_btn).setTextColor(Color.parseColor("#80434B55"))

            requireView().findViewById<LinearLayout>(R.id.profile_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.document_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.save_btn).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ice_layout).visibility = View.GONE

        }

        requireView().findViewById<TextView>(R.id.ice_btn).setOnClickListener {
            globalContext.findViewById<ImageView>(R.id.plus_btn).visibility = View.GONE
            globalContext.findViewById<TextView>(R.id.logout_txt).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.ice_btn).setTextColor(ResourcesCompat.getColor(resources, R.color.white,null))
            requireView().findViewById<TextView>(R.id.ice_btn).setBackgroundResource(R.drawable.segmented_selected)

            requireView().findViewById<TextView>(R.id.profile_btn).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.profile_btn).setTextColor(Color.parseColor("#80434B55"))

            requireView().findViewById<TextView>(R.id.document_btn).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.document_btn).setTextColor(Color.parseColor("#80434B55"))

            requireView().findViewById<LinearLayout>(R.id.profile_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ice_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.save_btn).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.document_layout).visibility = View.GONE
        }

    }

    /**
     * Copies every field of CoreDataStorage.loggedUser.employee into the form, so calling it again
     * discards typed edits. Each call also replaces the save button's click handler, because a
     * view keeps only one.
     */
    fun setupProfileScreen() {
        // The picture is loaded only when the picture array has an entry, and only the first entry
        // is resolved through Router.getMediaUrl. With no entry, whatever image is already shown
        // stays.
        if (CoreDataStorage.loggedUser.employee.picture.stringarray.isNotEmpty()) {
            val profilePic = requireView().findViewById<ImageView>(R.id.profile_pic)
            profilePic.loadRoundedImage(Router.getMediaUrl(CoreDataStorage.loggedUser.employee.picture.stringarray[0]))
        }

        requireView().findViewById<TextView>(R.id.desc_label).text = CoreDataStorage.loggedUser.employee.job_function.string

        //profile
        requireView().findViewById<EditText>(R.id.name).setText(CoreDataStorage.loggedUser.employee.first_name.string)
        requireView().findViewById<EditText>(R.id.surname).setText(CoreDataStorage.loggedUser.employee.last_name.string)
        requireView().findViewById<EditText>(R.id.email).setText(CoreDataStorage.loggedUser.employee.public_mail.string)
        // Called on every setup, so each refresh applies disableSpaces to the email field again.
        requireView().findViewById<EditText>(R.id.email).disableSpaces()

        requireView().findViewById<EditText>(R.id.phone).setText(CoreDataStorage.loggedUser.employee.phone.string)
        requireView().findViewById<EditText>(R.id.mobile_phone).setText(CoreDataStorage.loggedUser.employee.mobile.string)
        requireView().findViewById<EditText>(R.id.place).setText(CoreDataStorage.loggedUser.employee.place.string)
        requireView().findViewById<EditText>(R.id.zipcode).setText(CoreDataStorage.loggedUser.employee.zipcode.string)
        requireView().findViewById<EditText>(R.id.street).setText(CoreDataStorage.loggedUser.employee.address_street.string)
        requireView().findViewById<EditText>(R.id.number).setText(CoreDataStorage.loggedUser.employee.address_number.string)
        // Function, location and department are filled for display only: the save handler below
        // never copies them into EmployeeToUpdate.
        requireView().findViewById<EditText>(R.id.function).setText(CoreDataStorage.loggedUser.employee.job_function.string)
        requireView().findViewById<EditText>(R.id.location).setText(CoreDataStorage.loggedUser.employee.location.name.string)
        requireView().findViewById<EditText>(R.id.department).setText(CoreDataStorage.loggedUser.employee.department.string)
        requireView().findViewById<EditText>(R.id.iban).setText(CoreDataStorage.loggedUser.employee.declaration_iban.string)
        requireView().findViewById<EditText>(R.id.iban_name).setText(CoreDataStorage.loggedUser.employee.declaration_name.string)

        //ICE info
        requireView().findViewById<EditText>(R.id.ice_name).setText(CoreDataStorage.loggedUser.employee.ice_first_name.string)
        requireView().findViewById<EditText>(R.id.ice_surname).setText(CoreDataStorage.loggedUser.employee.ice_last_name.string)
        requireView().findViewById<EditText>(R.id.ice_phone).setText(CoreDataStorage.loggedUser.employee.ice_phone.string)
        requireView().findViewById<EditText>(R.id.ice_relation).setText(CoreDataStorage.loggedUser.employee.ice_relation.string)
        requireView().findViewById<EditText>(R.id.ice_street).setText(CoreDataStorage.loggedUser.employee.ice_address_street.string)
        requireView().findViewById<EditText>(R.id.ice_number).setText(CoreDataStorage.loggedUser.employee.ice_address_number.string)
        requireView().findViewById<EditText>(R.id.ice_place).setText(CoreDataStorage.loggedUser.employee.ice_place.string)
        requireView().findViewById<EditText>(R.id.ice_zipcode).setText(CoreDataStorage.loggedUser.employee.ice_zipcode.string)

        // Validation runs before the progress dialog opens, so a rejected form shows only the
        // snackbar.
        requireView().findViewById<TextView>(R.id.save_btn).setOnClickListener {
            // Only the eight ICE fields are required. The personal fields may be sent empty.
            if (!requireView().findViewById<TextView>(R.id.ice_name).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_surname).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_street).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_number).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_phone).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_place).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_zipcode).isNotEmpty()
                || !requireView().findViewById<TextView>(R.id.ice_relation).isNotEmpty()
            ) {
                showCustomSnackbar("Vul alle verplichte correct velden in", INFO)
                return@setOnClickListener
            }
            //save profile
            DialogHelper.showProgressDialog()

            // Each value is the current text of its field, wrapped as DefaultData("text", value).
            // Empty personal fields are sent as empty text, not left out.
            val editedUser = EmployeeToUpdate().apply {
                first_name = DefaultData("text", requireView().findViewById<EditText>(R.id.name).text.toString())
                last_name =DefaultData("text", requireView().findViewById<EditText>(R.id.surname).text.toString())
                public_mail =DefaultData("text", requireView().findViewById<EditText>(R.id.email).text.toString())
                phone =DefaultData("text", requireView().findViewById<EditText>(R.id.phone).text.toString())
                mobile =DefaultData("text", requireView().findViewById<EditText>(R.id.mobile_phone).text.toString())
                place =DefaultData("text", requireView().findViewById<EditText>(R.id.place).text.toString())
                zipcode =DefaultData("text", requireView().findViewById<EditText>(R.id.zipcode).text.toString())
                address_street =DefaultData("text", requireView().findViewById<EditText>(R.id.street).text.toString())
                address_number =DefaultData("text", requireView().findViewById<EditText>(R.id.number).text.toString())
                declaration_iban =DefaultData("text", requireView().findViewById<EditText>(R.id.iban).text.toString())
                declaration_name =DefaultData("text", requireView().findViewById<EditText>(R.id.iban_name).text.toString())

                ice_first_name =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_name).text.toString())
                ice_last_name =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_surname).text.toString())
                ice_address_street =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_street).text.toString())
                ice_address_number =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_number).text.toString())
                ice_phone =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_phone).text.toString())
                ice_place =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_place).text.toString())
                ice_zipcode =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_zipcode).text.toString())
                ice_relation =DefaultData("text", requireView().findViewById<EditText>(R.id.ice_relation).text.toString())
            }

            // The progress dialog stays up through both requests. It closes, and the success
            // snackbar shows, only inside the nested getAllEmployees callback.
            CoreApi.updateUser(editedUser) {
                CoreApi.getAllEmployees {
                    DialogHelper.hideProgressDialog()
                    showCustomSnackbar("Profiel gewijzigd", SUCCESS)
                }
            }
        }

    }

    /**
     * EasyImage matches the request code itself. onMediaFilesPicked is called only for a result
     * that belongs to its chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getEasyImage().handleActivityResult(requestCode, resultCode, data, globalContext, object : DefaultCallback() {

            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                // Only the first picked file is used. An empty array changes nothing and starts no
                // upload.
                if (imageFiles.isNotEmpty()) {
                    // The local file is shown as the rounded picture right away, before the upload
                    // finishes.
                    requireView().findViewById<ImageView>(R.id.profile_pic).loadRoundedImage(imageFiles[0].file.path)
                    DialogHelper.showProgressDialog()
                    // The upload carries the file path and the bytes FileHelper reads from the
                    // image at that path. The snackbar and dialog close happen only in the
                    // completion callback.
                    CoreApi.uploadProfileImage(LocalFile(imageFiles[0].file.path, FileHelper.getByteArrayFromBitmap(imageFiles[0].file.path))) {
                        showCustomSnackbar("Profielfoto bijgewerkt", SUCCESS)
                        DialogHelper.hideProgressDialog()
                    }
                }
            }

        })
    }

    /**
     * Rebuilds the document list on every resume, so coming back from DocumentUploadScreen shows
     * the current data from CoreDataStorage.
     */
    override fun onResume() {
        super.onResume()
        refreshDocuments()
    }

    fun refreshDocuments() {
        // Comparing with == true keeps only documents explicitly marked true; every other value is
        // filtered out.
        documentsToSend = CoreDataStorage.loggedUser.document.filter {
            it.resubmission_allowed == true
        }
        // A fresh LinearLayoutManager and DocumentAdapter are set on each call instead of reusing
        // the old adapter.
        requireView().findViewById<RecyclerView>(R.id.document_list).layoutManager = LinearLayoutManager(globalContext)
        requireView().findViewById<RecyclerView>(R.id.document_list).adapter = DocumentAdapter()

    }

    /**
     * Watches the visible window height on every global layout to tell when the soft keyboard
     * opens or closes, and toggles save_btn to match.
     */
    private fun setupKeyboardListener() {
        // Used as the minimum growth that counts as the keyboard closing. It is reset at the start
        // of every onGlobalLayout, before any comparison reads it.
        var minKeyboardHeightPx = 100
        val decorView = globalContext.window.decorView

        decorView.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                // A value of 0 means no height has been recorded yet, so the first layout only
                // stores a baseline.
                private var lastVisibleDecorViewHeight = 0
                // A single Rect is reused, filled again on each layout instead of allocating a new
                // one.
                private val windowVisibleDisplayFrame = Rect()

                override fun onGlobalLayout() {
                    // The listener sits on the activity's decor view, outside this fragment, so
                    // it also fires for layouts this fragment does not own; resources and
                    // requireView() need an attached fragment.
                    if(!isAdded) return
                    // The threshold is the root view's height minus the decor view's height. When
                    // both are equal, the threshold is 0.
                    minKeyboardHeightPx = decorView.rootView.height - decorView.height

                    // Retrieve the current height of the visible display
                    // i.e the part not concealed by the system elements eg the keyboard
                    decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)

                    // Get the current visible display's height
                    val visibleDisplayHeight = windowVisibleDisplayFrame.height()

                    // Check whether there is possible navigation-bar at the bottom of the display
                    val navigationBarHeight = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    if (navigationBarHeight > 0)
                        resources.getDimensionPixelSize(navigationBarHeight)

                    // Hide the save button while the keyboard is shown, show it again once it closes
                    if (lastVisibleDecorViewHeight != 0) {
                        // Any shrink hides the button, but showing it again needs growth beyond
                        // the threshold; an unchanged height leaves it as is. Example with a
                        // threshold of 0: a height going from 2000 to 1200 hides save_btn, and
                        // going from 1200 back to 2000 shows it again, since 1200 + 0 < 2000.
                        if (lastVisibleDecorViewHeight > visibleDisplayHeight) {
                            requireView().findViewById<TextView>(R.id.save_btn).visibility = View.GONE
                        } else if (lastVisibleDecorViewHeight + minKeyboardHeightPx < visibleDisplayHeight) {
                            requireView().findViewById<TextView>(R.id.save_btn).visibility = View.VISIBLE
                        }
                    }

                    // Recorded after the comparison, so the next layout compares against this
                    // height.
                    lastVisibleDecorViewHeight = visibleDisplayHeight
                }
            }.also { keyboardListener = it })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The decor view belongs to the activity and outlives this fragment's view. Without this
        // removal, each view creation would stack another listener.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
    }

}
