/*
 * Builds parameter maps that name a server module and action and sends them through ApiHelper,
 * either as plain calls whose callback objects receive the caller's completion handler or as
 * multipart Volley requests that carry files. Each map holds "module" and "action"; most also set
 * "language" to "nl", and payload objects are turned into JSON strings with Gson under "content"
 * or "result". Multipart requests go to Router.getUrl() and are queued directly on
 * ApiHelper.volleyHelper with one attempt and a long timeout. The report and feed upload listeners
 * parse the reply as DefaultModel. Several flows chain: profile image and document uploads
 * re-fetch the user, and a new feed item re-fetches the feed before the handler is reached.
 */
package nl.ralrono.core.api

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.google.gson.Gson
import nl.ralrono.core.controller.profile.DocumentUploadScreen
import nl.ralrono.core.helper.InspectionHelper
import nl.ralrono.core.model.AbsenceResponse
import nl.ralrono.core.model.AbsenceToSend
import nl.ralrono.core.model.AgendaRegistrationToSend
import nl.ralrono.core.model.Clothing
import nl.ralrono.core.model.ClothingResponse
import nl.ralrono.core.model.DamageReportResponse
import nl.ralrono.core.model.DeclarationResponse
import nl.ralrono.core.model.Document
import nl.ralrono.core.model.EmployeeResponse
import nl.ralrono.core.model.EmployeeToUpdate
import nl.ralrono.core.model.FeedItemToSend
import nl.ralrono.core.model.FormField
import nl.ralrono.core.model.InspectionForm
import nl.ralrono.core.model.NotificationResponse
import nl.ralrono.core.model.SicknessResponse
import nl.ralrono.core.model.ToolboxToSend
import nl.ralrono.core.model.TrafficInfo
import nl.wemamobile.api.ApiHelper
import nl.wemamobile.api.Router
import nl.wemamobile.model.DefaultModel
import nl.wemamobile.model.LocalFile
import nl.wemamobile.wemalibrary.DialogHelper

/**
 * Stateless singleton with no fields: every method builds a fresh HashMap, and a new Gson instance
 * is created wherever JSON is needed, so calls do not share request state.
 */
object CoreApi {

    /**
     * Passes EmployeeResponse to doCustomCall as the model class for the reply. This method is
     * also the follow-up step after profile image and document uploads, so changing its callback
     * changes those flows too.
     */
    fun getUser(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "getForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, EmployeeResponse::class.java, GetUserCallback(completionHandler))
    }

    /**
     * Same pattern as getUser, but the reply is parsed into TrafficInfo and handled by
     * GetTrafficInfoCallback.
     */
    fun getTrafficInfo(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "getTrafficAndWeatherInfo"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, TrafficInfo::class.java, GetTrafficInfoCallback(completionHandler))
    }

    /**
     * Uses doRegularCall, which takes no model class. The email argument is sent under the key
     * "user_name".
     */
    fun forgotPassword(email: String, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "requestPasswordReset"
        params["language"] = "nl"
        params["user_name"] = email
        ApiHelper.doRegularCall(params, ForgotPasswordCallback(completionHandler))
    }

    fun updateUser(employee: EmployeeToUpdate, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "update"
        // The whole EmployeeToUpdate is sent as one JSON string in "content", not as separate form
        // fields, so field names come from Gson's serialization of that class.
        params["content"] = Gson().toJson(employee)
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, UpdateUserCallback(completionHandler))
    }

    /**
     * Sends only module and action as text parameters, with no "language"; the image travels as
     * the file part of UploadProfileImageRequest.
     */
    fun uploadProfileImage(image: LocalFile, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "updateProfilePicture"
        val multipartRequest = UploadProfileImageRequest(
            params,
            image,
            Router.getUrl(),
            Response.Listener { response ->
                handleUploadProfileImageResponse(completionHandler, response)
            }
        )
        // Volley DefaultRetryPolicy arguments are timeout in ms, retry count and backoff
        // multiplier: 100000 ms is 100 seconds, 0 retries means a timed-out upload is not resent,
        // and a multiplier of 1 leaves the timeout unchanged.
        multipartRequest.retryPolicy = DefaultRetryPolicy(100000, 0, 1f)
        // Queued straight on the shared Volley queue rather than through doRegularCall or
        // doCustomCall, so none of ApiHelper's callback handling applies here.
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    /**
     * The reply body is only logged and is not checked for an error. completionHandler is passed
     * on to getUser, so the caller is reached only through GetUserCallback after the profile is
     * reloaded.
     */
    private fun handleUploadProfileImageResponse(completionHandler: () -> Unit, response: NetworkResponse){
        Log.e("response", response.data.toString(Charsets.UTF_8))
        getUser(completionHandler)
    }

    fun getNews(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "News"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetNewsCallback(completionHandler))
    }

    fun getRegulation(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Regulation"
        params["action"] = "getRegulation"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetRegulationCallback(completionHandler))
    }

    fun getAllEmployees(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetAllEmployeesCallback(completionHandler))
    }

    /**
     * Notifications are parsed into NotificationResponse, unlike news and employees, which use
     * doRegularCall without a model class.
     */
    fun getAllNotifications(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Notification"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, NotificationResponse::class.java, GetAllNotificationsCallback(completionHandler))
    }

    /**
     * The module name comes from the caller, so one method serves the form definitions of any
     * module. The handler receives the FormField list from FetchFieldsCallback.
     */
    fun fetchFields(module: String, completionHandler: (fields: List<FormField>) -> Unit){
        val params = HashMap<String, String>()
        params["module"] = module
        params["action"] = "fetchAppModel"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, FetchFieldsCallback(completionHandler))
    }

    /**
     * ReadNotificationCallback is passed as a singleton and no handler is taken, so callers cannot
     * tell when marking as read has finished.
     */
    fun readNotification(id: String){
        val params = HashMap<String, String>()
        params["module"] = "Notification"
        params["action"] = "markAsRead"
        params["language"] = "nl"
        params["id"] = id
        ApiHelper.doRegularCall(params, ReadNotificationCallback)
    }

    fun getAllToolbox(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Toolbox"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetAllToolboxCallback(completionHandler))
    }

    fun sendToolboxResult(toolboxToSend: ToolboxToSend, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Toolbox"
        params["action"] = "sendResult"
        // The toolbox result goes under "result", not "content", as a single Gson-produced JSON
        // string.
        params["result"] = Gson().toJson(toolboxToSend)
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, SendToolboxResultCallback(completionHandler))
    }

    /**
     * The inspection form is parsed into InspectionForm here; sendInspection later sends what
     * InspectionHelper has collected.
     */
    fun getInspectionForm(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "InspectionForm"
        params["action"] = "getForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, InspectionForm::class.java, GetInspectionFormCallback(completionHandler))
    }

    /**
     * Unlike most calls this sends no "language". The handler receives the Document parsed from
     * the reply, keyed by the given id.
     */
    fun getDocumentType(id: String, completionHandler: (document: Document) -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "DocumentType"
        params["action"] = "getForApp"
        params["id"] = id
        ApiHelper.doCustomCall(params, Document::class.java, GetDocumentTypeCallback(completionHandler))
    }

    /**
     * Both pictures are nullable and are handed to SendDocumentRequest as they are, so a document
     * can be sent with zero, one or two images.
     */
    fun sendDocument(content: Document, picture: DocumentUploadScreen.CustomSliderObject?, back_picture: DocumentUploadScreen.CustomSliderObject?, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Employee"
        params["action"] = "sendDocument"
        params["content"] = Gson().toJson(content)
        val multipartRequest = SendDocumentRequest(
            params,
            picture,
            back_picture,
            Router.getUrl(),
            Response.Listener { response ->
                handleSendDocumentResponse(completionHandler, response)
            }
        )
        // 100000 ms timeout with no retries, the same policy as the profile image upload.
        multipartRequest.retryPolicy = DefaultRetryPolicy(100000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    /**
     * As with the profile image, the reply is logged without an error check and the user is
     * reloaded before completionHandler can run.
     */
    private fun handleSendDocumentResponse(completionHandler: () -> Unit, response: NetworkResponse){
        Log.e("response", response.data.toString(Charsets.UTF_8))
        getUser(completionHandler)
    }
    /**
     * Reads the shared InspectionHelper.inspectionToSend, so it must be filled before this is
     * called. No "language" is sent.
     */
    fun sendInspection(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "InspectionResult"
        params["action"] = "sendResult"
        // Serialized when this method runs; changes made to inspectionToSend after this line are
        // not part of the request.
        params["result"] = Gson().toJson(InspectionHelper.inspectionToSend)
        val multipartRequest = SendInspectionRequest(
            params,
            Router.getUrl(),
            Response.Listener { sendInspectionResponse ->
                try {
                    Log.e("response", sendInspectionResponse.data.toString(Charsets.UTF_8))
                    // If the body is empty, Gson returns null and reading result.error throws a
                    // NullPointerException; the catch below then treats it like a server error.
                    val result = Gson().fromJson(sendInspectionResponse.data.toString(Charsets.UTF_8), DefaultModel::class.java)
                    // A null error field counts as success; any non-null error value means
                    // failure.
                    if (result.error == null) {
                        completionHandler()
                    } else {
                        // completionHandler is skipped on failure, so the progress dialog is
                        // hidden here instead of by the caller's success path.
                        DialogHelper.hideProgressDialog()
                    }
                } catch (e: Exception){
                    DialogHelper.hideProgressDialog()
                }
            }
        )
        // 10000000 ms is 10000 seconds, about 2 hours 47 minutes, for a single attempt with no
        // retries.
        multipartRequest.retryPolicy = DefaultRetryPolicy(10000000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    /**
     * Sends exactly the same parameters as getAllSicknessRequests; the two differ only in how the
     * reply is handled: here by GetSicknessLabelCallback without a model class, there parsed into
     * SicknessResponse.
     */
    fun getSicknessLabel(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "SickReport"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetSicknessLabelCallback(completionHandler))
    }

    fun getAllSicknessRequests(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "SickReport"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, SicknessResponse::class.java, GetAllSicknessRequestsCallback(completionHandler))
    }

    /**
     * report is already a string and is placed in "content" unchanged, while the files map is
     * passed on to AddSicknessRequest for the multipart body.
     */
    fun addSickness(report: String, files: HashMap<String, LocalFile>, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "SickReport"
        params["action"] = "add"
        params["language"] = "nl"
        params["content"] = report
        val multipartRequest = AddSicknessRequest(
            params,
            files,
            Router.getUrl(),
            Response.Listener { addSicknessResponse ->
                try {
                    Log.e("response", addSicknessResponse.data.toString(Charsets.UTF_8))
                    // Same success test as sendInspection: an empty or unparsable body falls into
                    // the catch and only hides the dialog.
                    val result = Gson().fromJson(addSicknessResponse.data.toString(Charsets.UTF_8), DefaultModel::class.java)
                    if (result.error == null) {
                        completionHandler()
                    } else {
                        DialogHelper.hideProgressDialog()
                    }
                } catch (e: Exception){
                    DialogHelper.hideProgressDialog()
                }
            }
        )
        // Single attempt with a 10000-second timeout, matching the other report uploads.
        multipartRequest.retryPolicy = DefaultRetryPolicy(10000000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    fun getInfoAndLinks(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "InfoPage"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetInfoAndLinksCallback(completionHandler))
    }

    fun getAllClothesRequests(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "ClothingOrder"
        params["action"] = "getForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, ClothingResponse::class.java, GetAllClothesRequestsCallback(completionHandler))
    }

    /**
     * No "language" is sent. The reply is parsed into ClothingResponse, the same type used when
     * listing orders.
     */
    fun addClothingRequest(clothing: Clothing, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "ClothingOrder"
        params["action"] = "add"
        params["content"] = Gson().toJson(clothing)
        ApiHelper.doCustomCall(params, ClothingResponse::class.java, AddClothingRequestCallback(completionHandler))
    }

    fun getAllAbsence(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Absence"
        params["action"] = "getForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, AbsenceResponse::class.java, GetAllAbsenceCallback(completionHandler))
    }

    fun sendAbsence(absence: AbsenceToSend, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Absence"
        params["action"] = "add"
        // The absence is serialized to JSON under "content" and sent as a plain call without
        // files.
        params["content"] = Gson().toJson(absence)
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, SendAbsenceCallback(completionHandler))
    }

    fun getAllDeclarations(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Declaration"
        params["action"] = "getForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, DeclarationResponse::class.java, GetAllDeclarationsCallback(completionHandler))
    }

    /**
     * Mirrors addSickness for the Declaration module: report string in "content", files in
     * AddDeclarationRequest.
     */
    fun addDeclaration(report: String, files: HashMap<String, LocalFile>, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Declaration"
        params["action"] = "add"
        params["language"] = "nl"
        params["content"] = report
        val multipartRequest = AddDeclarationRequest(
            params,
            files,
            Router.getUrl(),
            Response.Listener { addDeclarationResponse ->
                try {
                    Log.e("response", addDeclarationResponse.data.toString(Charsets.UTF_8))
                    // A reply whose error field is set hides the dialog; only a null error calls
                    // completionHandler.
                    val result = Gson().fromJson(addDeclarationResponse.data.toString(Charsets.UTF_8), DefaultModel::class.java)
                    if (result.error == null) {
                        completionHandler()
                    } else {
                        DialogHelper.hideProgressDialog()
                    }
                } catch (e: Exception){
                    DialogHelper.hideProgressDialog()
                }
            }
        )
        multipartRequest.retryPolicy = DefaultRetryPolicy(10000000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    /**
     * Same flow as addDeclaration but for DamageReport; the parsed reply is not passed to the
     * handler, only success or failure decides what runs.
     */
    fun addDamageReport(report: String, files: HashMap<String, LocalFile>, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "DamageReport"
        params["action"] = "add"
        params["language"] = "nl"
        params["content"] = report
        val multipartRequest = AddDamageReportRequest(
            params,
            files,
            Router.getUrl(),
            Response.Listener { addDamageReportResponse ->
                try {
                    Log.e("response", addDamageReportResponse.data.toString(Charsets.UTF_8))
                    val result = Gson().fromJson(addDamageReportResponse.data.toString(Charsets.UTF_8), DefaultModel::class.java)
                    if (result.error == null) {
                        completionHandler()
                    } else {
                        DialogHelper.hideProgressDialog()
                    }
                } catch (e: Exception){
                    DialogHelper.hideProgressDialog()
                }
            }
        )
        multipartRequest.retryPolicy = DefaultRetryPolicy(10000000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    fun addAccidentReport(report: String, files: HashMap<String, LocalFile>, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "AccidentReport"
        params["action"] = "add"
        params["language"] = "nl"
        // The accident report goes under "result", whereas the sickness, declaration and damage
        // uploads put their report under "content".
        params["result"] = report
        val multipartRequest = AddAccidentReportRequest(
            params,
            files,
            Router.getUrl(),
            Response.Listener { addAccidentReportResponse ->
                try {
                    Log.e("response", addAccidentReportResponse.data.toString(Charsets.UTF_8))
                    val result = Gson().fromJson(addAccidentReportResponse.data.toString(Charsets.UTF_8), DefaultModel::class.java)
                    if (result.error == null) {
                        completionHandler()
                    } else {
                        DialogHelper.hideProgressDialog()
                    }
                } catch (e: Exception){
                    DialogHelper.hideProgressDialog()
                }
            }
        )
        // Same 10000-second single attempt as the other report uploads.
        multipartRequest.retryPolicy = DefaultRetryPolicy(10000000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }

    /**
     * Damage reports are read back through doCustomCall into DamageReportResponse.
     */
    fun getDamageReport(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "DamageReport"
        params["action"] = "getForApp"
        params["language"] = "nl"
        ApiHelper.doCustomCall(params, DamageReportResponse::class.java, GetDamageReportCallback(completionHandler))
    }

    fun getAgendaItems(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Event"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetAgendaItemsCallback(completionHandler))
    }

    fun registerForAgenda(registration: AgendaRegistrationToSend, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "Event"
        params["action"] = "register"
        params["language"] = "nl"
        // The registration is serialized to JSON under "content"; the reply is handled by
        // RegisterForAgendaCallback without a model class.
        params["content"] = Gson().toJson(registration)
        ApiHelper.doRegularCall(params, RegisterForAgendaCallback(completionHandler))
    }

    fun getEmployeeFeed(completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "EmployeeNewsTimeline"
        params["action"] = "getAllForApp"
        params["language"] = "nl"
        ApiHelper.doRegularCall(params, GetEmployeeFeedCallback(completionHandler))
    }

    /**
     * Liking and unliking use separate server actions, "markAsLiked" and "removeLike", rather than
     * one toggle, and neither sends "language".
     */
    fun likeEmployeeFeed(feedItemId: String, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "EmployeeNewsTimeline"
        params["action"] = "markAsLiked"
        params["id"] = feedItemId
        ApiHelper.doRegularCall(params, LikeEmployeeFeedCallback(completionHandler))
    }

    fun unlikeEmployeeFeed(feedItemId: String, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "EmployeeNewsTimeline"
        params["action"] = "removeLike"
        params["id"] = feedItemId
        ApiHelper.doRegularCall(params, UnlikeEmployeeFeedCallback(completionHandler))
    }

    /**
     * The reaction text is sent as its own "reaction" parameter next to the item id, not inside a
     * JSON payload.
     */
    fun reactOnEmployeeFeed(feedItemId: String, reaction: String, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "EmployeeNewsTimeline"
        params["action"] = "addReaction"
        params["id"] = feedItemId
        params["reaction"] = reaction
        ApiHelper.doRegularCall(params, ReactOnEmployeeFeedCallback(completionHandler))
    }

    /**
     * The feed item goes as JSON in "content" and any attached files go into the multipart body;
     * no "language" is sent.
     */
    fun addFeedItem(feedItem: FeedItemToSend, files: HashMap<String, LocalFile>, completionHandler: () -> Unit){
        val params = HashMap<String, String>()
        params["module"] = "EmployeeNewsTimeline"
        params["action"] = "add"
        params["content"] = Gson().toJson(feedItem)
        val multipartRequest = AddFeedItemRequest(
            params,
            files,
            Router.getUrl(),
            Response.Listener { addFeedResponse ->
                try {
                    Log.e("response", addFeedResponse.data.toString(Charsets.UTF_8))
                    val result = Gson().fromJson(addFeedResponse.data.toString(Charsets.UTF_8), DefaultModel::class.java)
                    if (result.error == null) {
                        // On success the feed is fetched again and completionHandler is handed to
                        // GetEmployeeFeedCallback, so the caller is reached only after the reload.
                        getEmployeeFeed(completionHandler)
                    } else {
                        DialogHelper.hideProgressDialog()
                    }
                } catch (e: Exception){
                    DialogHelper.hideProgressDialog()
                }
            }
        )
        // This upload keeps the shorter 100000 ms (100 second) timeout with no retries, unlike the
        // 10000-second report uploads.
        multipartRequest.retryPolicy = DefaultRetryPolicy(100000, 0, 1f)
        ApiHelper.volleyHelper.addToRequestQueue(multipartRequest)
    }
}
