/*
 * Holds one feed entry: DefaultData content fields, a nested list of reactions, plain like_count
 * and liked_by_me values, and an optional Bitmap.
 */
package nl.ralrono.core.model

import android.graphics.Bitmap

import nl.wemamobile.model.DefaultData

class FeedItem {
    /**
     * bitmap starts null, and nothing in this class fills it.
     */
    var bitmap : Bitmap? = null
    var like_count : Int = 0
    var liked_by_me : Boolean  = false
    var _id : String = ""
    var title : DefaultData = DefaultData()
    var description : DefaultData = DefaultData()
    var attachment : DefaultData = DefaultData()
    var likes : DefaultData = DefaultData()
    var reaction : ReactionData = ReactionData()
    var date_created : DefaultData = DefaultData()
    var created_by : DefaultData = DefaultData()
    var created_by_profile_img : DefaultData = DefaultData()

    class ReactionData {
        // Starts as an empty list, so an entry with no reactions loops zero times instead of
        // failing.
        var data : List<Reaction> = emptyList()
    }
    class Reaction {
        /**
         * profile_img is the only nullable field of a reaction; the others default to empty
         * strings.
         */
        var profile_img : String? = null
        var user_id : String = ""
        var name : String = ""
        var text : String = ""
        var timestamp : String = ""
    }
}
