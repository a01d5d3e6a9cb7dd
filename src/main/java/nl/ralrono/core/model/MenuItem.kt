/*
 * Menu entry pairing a title with integer icon and destination values.
 */
package nl.ralrono.core.model

class MenuItem(
    var title : String,
    var icon : Int,
    var destination: Int
)
