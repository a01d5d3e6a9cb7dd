/*
 * Holds the app's shared data in one process-wide singleton, so screens can read what an earlier
 * API call or screen stored without passing it along. Every field is a plain mutable var with no
 * locking, so readers see whatever was last assigned. Lists start empty and response objects start
 * as default instances, so callers get a value rather than null before any load; UserOverview
 * treats an empty employees list as the signal to fetch.
 */
package nl.ralrono.core.helper

import nl.ralrono.core.model.AbsenceResponse
import nl.ralrono.core.model.Agenda
import nl.ralrono.core.model.ClothingResponse
import nl.ralrono.core.model.ConfigResponse
import nl.ralrono.core.model.DamageReportResponse
import nl.ralrono.core.model.DeclarationResponse
import nl.ralrono.core.model.EmployeeResponse
import nl.ralrono.core.model.EmployeeUser
import nl.ralrono.core.model.FeedItem
import nl.ralrono.core.model.FormField
import nl.ralrono.core.model.InfoPage
import nl.ralrono.core.model.InspectionForm
import nl.ralrono.core.model.News
import nl.ralrono.core.model.Notification
import nl.ralrono.core.model.PushDeeplink
import nl.ralrono.core.model.Regulation
import nl.ralrono.core.model.Sickness
import nl.ralrono.core.model.Toolbox
import nl.ralrono.core.model.TrafficInfo

object CoreDataStorage {
    /**
     * Typed as Any, so a reader must cast it to whatever type the sender stored.
     */
    var passedIntentData: Any = Any()
    var loggedUser: EmployeeResponse = EmployeeResponse()
    var configResponse: ConfigResponse = ConfigResponse()
    var employeeFeed: List<FeedItem> = listOf()
    var news: List<News> = listOf()
    var agendaItems: List<Agenda> = listOf()
    var regulation: List<Regulation> = listOf()
    var employees: List<EmployeeUser> = listOf()
    var infoPages: List<InfoPage> = listOf()
    var sickness: List<Sickness> = listOf()
    var sicknessIntro: String = ""
    var absence: AbsenceResponse = AbsenceResponse()
    var clothing: ClothingResponse = ClothingResponse()
    var declaration: DeclarationResponse = DeclarationResponse()
    var damage: DamageReportResponse = DamageReportResponse()
    var notifications: List<Notification> = listOf()
    var toolbox: List<Toolbox> = listOf()

    var trafficInfo: TrafficInfo = TrafficInfo()

    var accidentReportFormFields: List<FormField> = listOf()
    var safetyFormFields: List<FormField> = listOf()
    var damageReportFields: List<FormField> = listOf()
    var sicknessFormFields: List<FormField> = listOf()
    var declarationFormFields: List<FormField> = listOf()
    var notificationBadge: Int = 0
    /**
     * Null means no inspection form or push deeplink is pending; these are the only two nullable
     * fields.
     */
    var inspectionForm: InspectionForm? = null
    var deeplinkPush: PushDeeplink? = null
}
