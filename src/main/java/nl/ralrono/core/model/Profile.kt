/*
 * Employee profile with a string id whose personal, contact, role, upload and certificate fields
 * are DefaultData objects, plus a nested Profile under data.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Profile {
    var data: Profile? = null

    var _id: String = ""
    var credentials = DefaultData()
    var can_view_payslip = DefaultData()
    var first_name = DefaultData()
    var last_name = DefaultData()
    var public_email = DefaultData()
    var phone = DefaultData()
    var work_phone = DefaultData()
    var private_phone = DefaultData()
    var function = DefaultData()
    var department = DefaultData()
    var hirer = DefaultData()
    var toolbox_required = DefaultData()
    var uploaded_files = DefaultData()
    var profile_image = DefaultData()
    var is_new = DefaultData()
    var certificates_uploaded = DefaultData()

    /**
     * Plain boolean flags defaulting to false, unlike the DefaultData fields above.
     */
    var id_front = false
    var id_back = false
    var tax_statement = false
    var vca = false
    var vca_24 = false
}
