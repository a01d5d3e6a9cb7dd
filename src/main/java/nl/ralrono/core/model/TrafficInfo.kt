/*
 * Holds the jam total, the jam entries and the weather; data can hold another TrafficInfo one
 * level down.
 */
package nl.ralrono.core.model

class TrafficInfo {
    var data: TrafficInfo? = null
    var traffic_total_jams = ""
    var traffic_jams = listOf<TrafficJam>()
    /**
     * Starts as an empty Weather rather than null, so callers can read it without a null check.
     */
    var weather = Weather()

    class Weather {
        var icon = ""
        var label = ""
        var temp = ""
    }

    class TrafficJam {
        var road_number = ""
        var road_number_color = ""
        var direction = ""
        var location = ""
        var delay = ""
        var length = ""
    }
}
