/*
 * Describes one form field by type, label, id and required flag, with untyped slots (dataOptions,
 * localData, data) that callers must cast.
 */
package nl.ralrono.core.model

class FormField{
    var configOptions : HashMap<String,String>? = null
    var dataOptions: Any? = null
    var localData :Any? = null
    var regex : HashMap<String, String>? = null
    var required : Boolean = false
    var type : String = ""
    var label : String = ""
    var id : String = ""
    /**
     * data starts as a plain Any() instance, so it is never null.
     */
    var data : Any = Any()

    class Data {
        var _id : String = ""
        var label : String = ""
    }
    class Location(var country : String = "",var place : String = "",var address : String = "")
}
