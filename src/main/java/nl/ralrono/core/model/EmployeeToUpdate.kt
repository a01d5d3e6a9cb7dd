/*
 * Holds employee fields as nullable DefaultData values that all start as null, so a caller sets
 * only the fields it fills in and leaves the rest null.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class EmployeeToUpdate {
    var first_name : DefaultData? = null
    var last_name : DefaultData? = null
    var public_mail : DefaultData? = null
    var phone : DefaultData? = null
    /**
     * mobile has no counterpart in EmployeeUser, while EmployeeUser's _id, about_me, department,
     * job_function, picture and location have none here.
     */
    var mobile : DefaultData? = null
    var place : DefaultData? = null
    var zipcode : DefaultData? = null
    var address_street : DefaultData? = null
    var address_number : DefaultData? = null
    var declaration_iban : DefaultData? = null
    var declaration_name : DefaultData? = null
    var ice_first_name : DefaultData? = null
    var ice_last_name : DefaultData? = null
    var ice_relation : DefaultData? = null
    var ice_address_street : DefaultData? = null
    var ice_address_number : DefaultData? = null
    var ice_place : DefaultData? = null
    var ice_zipcode : DefaultData? = null
    var ice_phone : DefaultData? = null
}
