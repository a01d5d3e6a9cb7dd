/*
 * Holds one employee record as a String _id plus DefaultData fields, each starting as its own new
 * DefaultData() instance, so no field is null and instances never share a default object.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class EmployeeUser {
    /**
     * _id defaults to the empty string rather than null, so it can be read without a null check.
     */
    var _id : String = ""
    var first_name : DefaultData = DefaultData()
    var last_name : DefaultData = DefaultData()
    var public_mail : DefaultData = DefaultData()
    var address_street : DefaultData = DefaultData()
    var address_number : DefaultData = DefaultData()
    var place : DefaultData = DefaultData()
    var zipcode : DefaultData = DefaultData()
    var phone : DefaultData = DefaultData()
    var about_me : DefaultData = DefaultData()
    var department : DefaultData = DefaultData()
    var job_function : DefaultData = DefaultData()
    var picture : DefaultData = DefaultData()
    var location : DefaultData = DefaultData()
    var ice_first_name : DefaultData = DefaultData()
    var ice_last_name : DefaultData = DefaultData()
    var ice_relation : DefaultData = DefaultData()
    var ice_address_street : DefaultData = DefaultData()
    var ice_address_number : DefaultData = DefaultData()
    var ice_place : DefaultData = DefaultData()
    var ice_zipcode : DefaultData = DefaultData()
    var ice_phone : DefaultData = DefaultData()
    /**
     * declaration_iban and declaration_name also exist in EmployeeToUpdate, where they are
     * nullable instead.
     */
    var declaration_iban : DefaultData = DefaultData()
    var declaration_name : DefaultData = DefaultData()
}
