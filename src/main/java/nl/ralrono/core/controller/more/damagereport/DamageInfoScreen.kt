/*
 * Introduces damage reporting: it shows an HTML introduction, a call button and a button that
 * leads to the report form. The form fields are loaded once through CoreApi.getDamageReport and
 * cached in CoreDataStorage.damageReportFields, so later visits skip the request and the progress
 * dialog. setupFields must run only after that data exists, because it reads
 * CoreDataStorage.damage directly.
 */
package nl.ralrono.core.controller.more.damagereport

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Arrays
import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.navController
import nl.wemamobile.wemalibrary.ApplicationFragment
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.checkPersmissions
import nl.wemamobile.wemalibrary.fromHtml
import nl.wemamobile.wemalibrary.globalContext

class DamageInfoScreen : ApplicationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with a null parent means layout parameters on the layout's root element are
        // not applied.
        return inflater.inflate(R.layout.damage_report_info_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalContext.showBackButton()

        // Update toolbar title
        globalContext.findViewById<View>(R.id.toolbar)
            .findViewById<TextView>(R.id.custom_title).text = "Schade melden"

        // The cache counts as filled only when setupFields has stored a non-empty item list, so an
        // empty form list makes every visit fetch again.
        if(CoreDataStorage.damageReportFields.isEmpty()) {
            DialogHelper.showProgressDialog()
            CoreApi.getDamageReport {
                DialogHelper.hideProgressDialog()
                // The answer can come after the user left the screen and its view is gone.
                if (this.view == null) return@getDamageReport

                setupFields()
            }
        } else {
            setupFields()
        }
    }

    private fun setupFields() {
        CoreDataStorage.damageReportFields = CoreDataStorage.damage.form.data.items

        requireView().findViewById<TextView>(R.id.description).text = CoreDataStorage.damage.introduction.fromHtml()

        requireView().findViewById<LinearLayout>(R.id.call_btn).setOnClickListener {
            // The call starts only when CALL_PHONE is granted; if permission is refused, the tap
            // does nothing.
            checkPersmissions(Arrays.asList(Manifest.permission.CALL_PHONE)) { permissionGranted ->
                if(permissionGranted) {
                    val callIntent = Intent(Intent.ACTION_CALL)
                    // Dashes and spaces are stripped, so a number such as 012-345 67 is dialled as
                    // tel:01234567.
                    callIntent.data = Uri.parse("tel:" + CoreDataStorage.damage.planning_phone.replace("-", "").replace(" ", ""))
                    startActivity(callIntent)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.damage_btn).setOnClickListener {
            navController.navigate(R.id.action_damageInfoScreen_to_damageReportScreen)
        }
    }
}
