/*
 * Push deep link target given by a type string and an id.
 */
package nl.ralrono.core.model

class PushDeeplink(
    var type : String,
    var id   : String
)
