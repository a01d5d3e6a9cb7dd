/*
 * Bundles a caller-given description and attachment with a state that each new instance sets to
 * DefaultData("", "open").
 */
package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class FeedItemToSend(pDescription : DefaultData, pAttachment : DefaultData) {
    var description : DefaultData = pDescription
    var attachment : DefaultData = pAttachment
    var state : DefaultData = DefaultData("","open")
}
