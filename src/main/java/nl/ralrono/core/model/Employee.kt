/*
 * Mutable employee profile holding personal and contact details, a block of ICE contact fields,
 * declaration payout details and a nested Location. Apart from the Boolean can_order_clothing and
 * the string _id, every field is a DefaultData or a Location created by its initialiser, and none
 * is declared nullable.
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class Employee {
    /**
     * A plain Boolean defaulting to false, separate from the order_clothing_allowed value held on
     * Location.
     */
    var can_order_clothing: Boolean = false
    var _id: String = ""
    var first_name: DefaultData = DefaultData()
    var last_name: DefaultData = DefaultData()
    var public_mail: DefaultData = DefaultData()
    var address_street: DefaultData = DefaultData()
    var address_number: DefaultData = DefaultData()
    var place: DefaultData = DefaultData()
    var zipcode: DefaultData = DefaultData()
    var phone: DefaultData = DefaultData()
    var mobile: DefaultData = DefaultData()
    var about_me: DefaultData = DefaultData()
    var department: DefaultData = DefaultData()
    var job_function: DefaultData = DefaultData()
    var picture: DefaultData = DefaultData()
    var location: Location = Location()
    /**
     * The ice_ fields repeat the name, address and phone layout of the employee's own fields above
     * for a second person.
     */
    var ice_first_name: DefaultData = DefaultData()
    var ice_last_name: DefaultData = DefaultData()
    var ice_relation: DefaultData = DefaultData()
    var ice_address_street: DefaultData = DefaultData()
    var ice_address_number: DefaultData = DefaultData()
    var ice_place: DefaultData = DefaultData()
    var ice_zipcode: DefaultData = DefaultData()
    var ice_phone: DefaultData = DefaultData()
    /**
     * The declaration_ fields hold an IBAN and a name, kept apart from the contact fields.
     */
    var declaration_iban: DefaultData = DefaultData()
    var declaration_name: DefaultData = DefaultData()

    /**
     * Nested location with a name, a weather place and an order_clothing_allowed value, all
     * DefaultData.
     */
    class Location {
        var name: DefaultData = DefaultData()
        var weather_place: DefaultData = DefaultData()
        var order_clothing_allowed: DefaultData = DefaultData()
    }
}
