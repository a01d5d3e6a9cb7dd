// Stand-in for the app's backend: the module/action handlers over the in-memory state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {
    /** A refused call: answered as {"error": message, "data": null}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy");
    private static final Set<String> EDITABLE = Set.of("first_name", "last_name", "public_mail", "phone", "mobile",
            "place", "zipcode", "address_street", "address_number", "declaration_iban", "declaration_name",
            "ice_first_name", "ice_last_name", "ice_relation", "ice_address_street", "ice_address_number",
            "ice_place", "ice_zipcode", "ice_phone");
    private static final Map<String, String> ABSENCE_TYPES =
            Map.of("multiple_days", "Meerdere dagen", "single_day", "Hele dag", "day_part", "Dagdeel");

    private final BackendServer server;
    private final JsonObject state;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int counter = 100;

    // the current call
    private Map<String, String> params;
    private Map<String, BackendServer.Upload> files;
    private JsonObject user;

    Api(BackendServer server) {
        this.server = server;
        try (InputStream in = Api.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path");
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonArray collection(String name) {
        return state.getAsJsonArray(name);
    }

    byte[] media(String name) {
        return uploads.get(name);
    }

    /** Runs one call; answers the JSON envelope, or the bytes of a PDF. */
    Object call(Map<String, String> params, Map<String, BackendServer.Upload> files) {
        this.params = params;
        this.files = files;
        this.user = null;
        String route = params.getOrDefault("module", "") + "/" + params.getOrDefault("action", "");
        JsonObject envelope = new JsonObject();
        try {
            if (!route.equals("Employee/login") && !route.equals("Employee/requestPasswordReset")
                    && !route.startsWith("DeviceProfile/") && !route.startsWith("Avg/")) {
                String id = sessions.get(params.getOrDefault("session", ""));
                user = id == null ? null : find(collection("employees"), id);
                if (user == null) throw new Refused("Niet ingelogd");
            }
            if (route.equals("SickReport/exportSickReport")) return exportSickReport();
            envelope.add("error", JsonNull.INSTANCE);
            envelope.add("data", dispatch(route));
        } catch (Refused e) {
            envelope.addProperty("error", e.getMessage());
            envelope.add("data", JsonNull.INSTANCE);
        }
        return envelope;
    }

    private JsonElement dispatch(String route) {
        switch (route) {
            case "Employee/login": return login();
            case "Employee/requestPasswordReset": return requestPasswordReset();
            case "DeviceProfile/register": return registerDevice();
            case "DeviceProfile/appendPushToken": return appendToDevice("push_token", req("push_token"));
            case "DeviceProfile/appendUserId": return appendUserId();
            case "Avg/getItems": return items(collection("avg_items"));
            case "Avg/accept": return acceptAvg();
            case "Employee/getForApp": return employeeForApp();
            case "Employee/getTrafficAndWeatherInfo": return traffic();
            case "Employee/getAllForApp": return allEmployees();
            case "Employee/update": return updateEmployee();
            case "Employee/updateProfilePicture": return updateProfilePicture();
            case "Employee/sendDocument": return sendDocument();
            case "DocumentType/getForApp": return documentType();
            case "News/getAllForApp": return items(collection("news"));
            case "Regulation/getRegulation": return items(collection("regulations"));
            case "InfoPage/getAllForApp": return items(collection("info_pages"));
            case "Notification/getAllForApp": return notifications();
            case "Notification/markAsRead": return markAsRead();
            case "Toolbox/getAllForApp": return items(collection("toolboxes"));
            case "Toolbox/sendResult": return sendToolboxResult();
            case "InspectionForm/getForApp": return inspectionForm();
            case "InspectionResult/sendResult": return sendInspection();
            case "AccidentReport/fetchAppModel":
            case "Declaration/fetchAppModel":
            case "SickReport/fetchAppModel": return items(state.getAsJsonObject("forms").getAsJsonArray(params.get("module")));
            case "SickReport/getAllForApp": return sickReports();
            case "SickReport/add": return addFormRecord("sick_reports", "sick", formOf("SickReport"), req("content"), "submission_date", true);
            case "Declaration/getForApp": return byState(collection("declarations"), "open", "processing", "approved", "declined");
            case "Declaration/add": return addFormRecord("declarations", "decl", formOf("Declaration"), req("content"), "request_date", true);
            case "DamageReport/getForApp": return damageReport();
            case "DamageReport/add": return addFormRecord("damage_reports", "damage",
                    state.getAsJsonObject("damage_report").getAsJsonArray("form"), req("content"), "date_created", false);
            case "AccidentReport/add": return addFormRecord("accident_reports", "accident", formOf("AccidentReport"), req("result"), "date_created", false);
            case "ClothingOrder/getForApp": return clothing();
            case "ClothingOrder/add": return addClothingOrder();
            case "Absence/getForApp": return absences();
            case "Absence/add": return addAbsence();
            case "Event/getAllForApp": return events();
            case "Event/register": return registerForEvent();
            case "EmployeeNewsTimeline/getAllForApp": return feed();
            case "EmployeeNewsTimeline/markAsLiked": return like(true);
            case "EmployeeNewsTimeline/removeLike": return like(false);
            case "EmployeeNewsTimeline/addReaction": return addReaction();
            case "EmployeeNewsTimeline/add": return addFeedItem();
            default: throw new Refused("Onbekende actie: " + route);
        }
    }

    // ---- log in, password, device, AVG

    private JsonElement login() {
        String name = req("user_name").trim();
        String password = req("password");
        for (JsonElement e : collection("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (employee.has("user_name") && employee.get("user_name").getAsString().equalsIgnoreCase(name)
                    && employee.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, id(employee));
                JsonObject data = new JsonObject();
                data.addProperty("_id", id(employee));
                data.addProperty("session", token);
                return data;
            }
        }
        throw new Refused("Onjuiste e-mail of wachtwoord");
    }

    private JsonElement requestPasswordReset() {
        String name = req("user_name").trim().toLowerCase(Locale.ROOT);
        JsonObject reset = new JsonObject();
        reset.addProperty("user_name", name);
        reset.addProperty("date", now());
        reset.addProperty("known", byUserName(name) != null);
        collection("password_resets").add(reset);
        return new JsonObject();
    }

    private JsonElement registerDevice() {
        String deviceId = opt("device_id").isEmpty() ? UUID.randomUUID().toString() : opt("device_id");
        JsonObject device = device(deviceId);
        device.addProperty("platform", opt("platform"));
        JsonObject data = new JsonObject();
        data.addProperty("device_id", deviceId);
        return data;
    }

    private JsonElement appendUserId() {
        String userId = req("user_id");
        if (find(collection("employees"), userId) == null) throw new Refused("Onbekende gebruiker");
        return appendToDevice("user_id", userId);
    }

    private JsonElement appendToDevice(String key, String value) {
        device(req("device_id")).addProperty(key, value);
        return new JsonObject();
    }

    private JsonObject device(String deviceId) {
        for (JsonElement e : collection("devices")) {
            if (e.getAsJsonObject().get("device_id").getAsString().equals(deviceId)) return e.getAsJsonObject();
        }
        JsonObject device = new JsonObject();
        device.addProperty("device_id", deviceId);
        collection("devices").add(device);
        return device;
    }

    private JsonElement acceptAvg() {
        String deviceId = req("device_id");
        JsonArray accepted = new JsonArray();
        for (String item : opt("items").split(",")) {
            if (item.isBlank()) continue;
            if (find(collection("avg_items"), item.trim()) == null) throw new Refused("Onbekend item: " + item);
            accepted.add(item.trim());
        }
        JsonObject accept = new JsonObject();
        accept.addProperty("device_id", deviceId);
        accept.add("items", accepted);
        accept.addProperty("date", now());
        collection("avg_accepts").add(accept);
        return new JsonObject();
    }

    // ---- employee, documents

    private JsonElement employeeForApp() {
        JsonObject employee = user.deepCopy();
        employee.remove("user_name");
        employee.remove("password");
        JsonArray documents = new JsonArray();
        JsonArray open = new JsonArray();
        for (JsonObject document : own(collection("documents"), "employee_id")) {
            JsonObject copy = document.deepCopy();
            copy.remove("employee_id");
            documents.add(copy);
            if (bool(copy, "resubmission_allowed")) open.add(copy);
        }
        JsonObject data = new JsonObject();
        data.add("employee", employee);
        data.add("document", documents);
        data.add("open_document", open);
        return data;
    }

    private JsonElement traffic() {
        JsonObject traffic = state.getAsJsonObject("traffic").deepCopy();
        JsonObject weather = traffic.getAsJsonObject("weather");
        String icon = weather.get("icon").getAsString();
        if (!icon.startsWith("http")) weather.addProperty("icon", server.getBaseUrl() + "/media/" + icon);
        return traffic;
    }

    private JsonElement allEmployees() {
        JsonArray list = new JsonArray();
        for (JsonElement e : collection("employees")) {
            JsonObject employee = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"user_name", "password", "mobile", "can_order_clothing"}) employee.remove(key);
            String location = string(employee.getAsJsonObject("location"), "name");
            employee.add("location", dd("relation", new JsonPrimitive(location), location));
            list.add(employee);
        }
        return items(list);
    }

    private JsonElement updateEmployee() {
        JsonObject content = json(req("content"));
        for (String key : content.keySet()) {
            if (!EDITABLE.contains(key)) continue;
            JsonElement value = content.get(key);
            if (!value.isJsonObject() || !value.getAsJsonObject().has("data")) throw new Refused("Ongeldig veld: " + key);
            String text = asText(value.getAsJsonObject().get("data"));
            user.add(key, dd("text", new JsonPrimitive(text), text));
        }
        return new JsonObject();
    }

    private JsonElement updateProfilePicture() {
        BackendServer.Upload picture = files.get("picture");
        if (picture == null) throw new Refused("Geen foto ontvangen");
        String name = save(picture);
        JsonArray names = new JsonArray();
        names.add(name);
        user.add("picture", dd("media", names, ""));
        JsonObject data = new JsonObject();
        data.addProperty("picture", name);
        return data;
    }

    private JsonElement sendDocument() {
        JsonObject content = json(req("content"));
        JsonObject type = find(collection("document_types"), string(content, "document_type"));
        if (type == null) throw new Refused("Onbekend documenttype");
        JsonObject document = new JsonObject();
        document.addProperty("_id", newId("doc"));
        document.addProperty("employee_id", id(user));
        document.addProperty("document_type", id(type));
        document.add("document_name", type.get("document_name"));
        document.add("document_options", type.get("document_options"));
        for (String side : new String[]{"picture", "back_picture"}) {
            document.addProperty(side, files.containsKey(side) ? save(files.get(side)) : null);
        }
        for (String key : new String[]{"document_id", "start_date", "end_date"}) {
            document.addProperty(key, content.has(key) && !content.get(key).isJsonNull() ? content.get(key).getAsString() : null);
        }
        document.addProperty("in_app", bool(content, "in_app"));
        document.addProperty("resubmission_allowed", false);
        JsonArray documents = collection("documents");
        for (int i = documents.size() - 1; i >= 0; i--) {
            JsonObject old = documents.get(i).getAsJsonObject();
            if (string(old, "employee_id").equals(id(user)) && string(old, "document_type").equals(id(type))) documents.remove(i);
        }
        documents.add(document);
        return idData(document);
    }

    private JsonElement documentType() {
        JsonObject type = find(collection("document_types"), req("id"));
        if (type == null) throw new Refused("Onbekend documenttype");
        JsonObject document = new JsonObject();
        document.addProperty("document_type", id(type));
        document.add("document_name", type.get("document_name"));
        document.add("document_options", type.get("document_options"));
        document.addProperty("in_app", type.getAsJsonArray("document_options").contains(new JsonPrimitive("in_app")));
        document.addProperty("resubmission_allowed", true);
        return document;
    }

    // ---- notifications, toolbox, inspection

    private JsonElement notifications() {
        JsonObject data = items(collection("notifications"));
        data.addProperty("badgeCount", unread());
        return data;
    }

    private JsonElement markAsRead() {
        JsonObject notification = find(collection("notifications"), req("id"));
        if (notification == null) throw new Refused("Onbekend bericht");
        notification.addProperty("has_read", true);
        JsonObject data = new JsonObject();
        data.addProperty("badgeCount", unread());
        return data;
    }

    private int unread() {
        int count = 0;
        for (JsonElement e : collection("notifications")) if (!bool(e.getAsJsonObject(), "has_read")) count++;
        return count;
    }

    private JsonElement sendToolboxResult() {
        JsonObject sent = json(req("result"));
        JsonObject toolbox = find(collection("toolboxes"), string(sent, "toolbox"));
        if (toolbox == null) throw new Refused("Onbekende toolbox");
        JsonArray questions = toolbox.getAsJsonObject("toolbox_questions").getAsJsonArray("data");
        JsonArray answers = sent.has("result") && sent.get("result").isJsonArray() ? sent.getAsJsonArray("result") : new JsonArray();
        JsonArray result = new JsonArray();
        int right = 0;
        for (JsonElement q : questions) {
            JsonObject question = q.getAsJsonObject();
            JsonObject given = null;
            for (JsonElement a : answers) if (string(a.getAsJsonObject(), "questionID").equals(string(question, "id"))) given = a.getAsJsonObject();
            if (given == null) throw new Refused("Vul alle antwoorden in");
            JsonObject answer = null;
            for (JsonElement a : question.getAsJsonArray("answer")) {
                if (a.getAsJsonObject().get("id").getAsInt() == given.get("answerID").getAsInt()) answer = a.getAsJsonObject();
            }
            if (answer == null) throw new Refused("Onbekend antwoord op " + string(question, "id"));
            JsonObject scored = new JsonObject();
            scored.addProperty("questionID", string(question, "id"));
            scored.addProperty("questionLabel", string(question, "question"));
            scored.addProperty("answerID", answer.get("id").getAsInt());
            scored.addProperty("answerLabel", string(answer, "text"));
            scored.addProperty("right_answer", bool(answer, "right_answer"));
            if (bool(answer, "right_answer")) right++;
            result.add(scored);
        }
        toolbox.add("result", result);
        toolbox.addProperty("answered", true);
        JsonObject data = new JsonObject();
        data.addProperty("score", right);
        data.addProperty("total", questions.size());
        return data;
    }

    private JsonElement inspectionForm() {
        JsonObject data = new JsonObject();
        data.add("inspection_form", state.get("inspection_form"));
        data.add("project", state.get("projects"));
        return data;
    }

    private JsonElement sendInspection() {
        JsonObject result = json(req("result"));
        if (find(collection("projects"), string(result, "project")) == null) throw new Refused("Onbekend project");
        Map<String, String> saved = new HashMap<>();
        for (Map.Entry<String, BackendServer.Upload> file : files.entrySet()) saved.put(file.getKey(), save(file.getValue()));
        if (!saved.containsKey(string(result, "signature"))) throw new Refused("Handtekening ontbreekt");
        result.addProperty("signature", saved.get(string(result, "signature")));
        if (result.has("result") && result.get("result").isJsonArray()) {
            for (JsonElement a : result.getAsJsonArray("result")) {
                JsonObject answer = a.getAsJsonObject();
                JsonArray media = new JsonArray();
                if (answer.has("attachment") && answer.get("attachment").isJsonArray()) {
                    for (JsonElement key : answer.getAsJsonArray("attachment")) {
                        if (!saved.containsKey(key.getAsString())) throw new Refused("Bestand ontbreekt: " + key.getAsString());
                        media.add(saved.get(key.getAsString()));
                    }
                }
                answer.add("attachment", media);
            }
        }
        result.addProperty("_id", newId("inspection"));
        result.add("submitted_by", relation(user));
        result.addProperty("date_created", now());
        collection("inspection_results").add(result);
        return idData(result);
    }

    // ---- forms (sickness, declaration, damage, accident)

    private JsonArray formOf(String module) {
        return state.getAsJsonObject("forms").getAsJsonArray(module);
    }

    private JsonElement sickReports() {
        JsonObject data = items(listOf(own(collection("sick_reports"), null)));
        data.add("intro", state.get("sick_report_intro"));
        return data;
    }

    private JsonElement damageReport() {
        JsonObject source = state.getAsJsonObject("damage_report");
        JsonObject form = new JsonObject();
        form.add("data", items(source.getAsJsonArray("form")));
        JsonObject data = new JsonObject();
        data.add("planning_phone", source.get("planning_phone"));
        data.add("introduction", source.get("introduction"));
        data.add("form", form);
        return data;
    }

    /** Stores a server-defined form as a record of DefaultData fields: {"<fieldId>": {"data": …}} plus its media parts. */
    private JsonElement addFormRecord(String collection, String prefix, JsonArray form, String json, String dateKey, boolean withState) {
        JsonObject sent = json(json);
        JsonObject record = new JsonObject();
        record.addProperty("_id", newId(prefix));
        Map<String, String> saved = new HashMap<>();
        for (JsonElement f : form) {
            JsonObject field = f.getAsJsonObject();
            String id = string(field, "id");
            String type = string(field, "type");
            JsonElement value = sent.has(id) && sent.get(id).isJsonObject() ? sent.getAsJsonObject(id).get("data") : null;
            if (value != null && type.equals("media")) {
                JsonArray names = new JsonArray();
                for (JsonElement key : value.getAsJsonArray()) {
                    BackendServer.Upload upload = files.get(key.getAsString());
                    if (upload == null) throw new Refused("Bestand ontbreekt: " + key.getAsString());
                    saved.computeIfAbsent(key.getAsString(), k -> save(upload));
                    names.add(saved.get(key.getAsString()));
                }
                value = names;
            }
            if (value == null || value.isJsonNull() || asText(value).isBlank() || (value.isJsonArray() && value.getAsJsonArray().isEmpty())) {
                if (bool(field, "required")) throw new Refused("Vul alle velden in: " + string(field, "label"));
                continue;
            }
            record.add(id, dd(type, value, display(field, value)));
        }
        record.add("employee", relation(user));
        record.add(dateKey, text(now()));
        if (withState) record.add("state", dd("select", new JsonPrimitive("open"), "Open"));
        if (collection.equals("declarations")) record.add("decline_reason", text(""));
        collection(collection).add(record);
        return idData(record);
    }

    private static String display(JsonObject field, JsonElement value) {
        String type = string(field, "type");
        JsonElement options = field.get("dataOptions");
        if (type.equals("select") && options != null && options.isJsonObject()) {
            List<String> labels = new ArrayList<>();
            for (String key : asText(value).replace("[", "").replace("]", "").split(",\\s*")) {
                JsonElement label = options.getAsJsonObject().get(key);
                labels.add(label == null ? key : label.getAsString());
            }
            return String.join(", ", labels);
        }
        if (type.equals("select_from_collection") && options != null && options.isJsonArray()) {
            List<String> labels = new ArrayList<>();
            for (JsonElement id : value.isJsonArray() ? value.getAsJsonArray() : single(value)) {
                JsonObject option = find(options.getAsJsonArray(), id.getAsString());
                labels.add(option == null ? id.getAsString() : string(option, "label"));
            }
            return String.join(", ", labels);
        }
        if (type.equals("location") && value.isJsonObject()) {
            List<String> parts = new ArrayList<>();
            for (String key : new String[]{"address", "place", "country"}) {
                String part = string(value.getAsJsonObject(), key).trim();
                if (!part.isEmpty()) parts.add(part);
            }
            return String.join(", ", parts);
        }
        return type.equals("media") ? "" : asText(value);
    }

    /** A small real PDF of one of the user's sick reports. */
    private byte[] exportSickReport() {
        JsonObject report = find(collection("sick_reports"), req("id"));
        if (report == null || !ownedBy(report, null)) throw new Refused("Onbekende ziekmelding");
        List<String> lines = new ArrayList<>();
        lines.add("Ziekmelding " + id(report));
        lines.add("Medewerker: " + report.getAsJsonObject("employee").get("display_value").getAsString());
        lines.add("Ingediend: " + string(report, "submission_date"));
        lines.add("Status: " + report.getAsJsonObject("state").get("display_value").getAsString());
        for (JsonElement f : formOf("SickReport")) {
            JsonObject field = f.getAsJsonObject();
            if (report.has(string(field, "id"))) {
                String value = report.getAsJsonObject(string(field, "id")).get("display_value").getAsString();
                lines.add(string(field, "label") + ": " + value.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
        return pdf(lines);
    }

    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String line : lines) {
            String clipped = line.length() > 90 ? line.substring(0, 87) + "..." : line;
            text.append(" (").append(clipped.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- clothing, absence

    private JsonElement clothing() {
        JsonObject data = byState(collection("clothing_orders"), "open", "approved", "declined");
        data.add("types", collection("clothing_types"));
        data.add("payment_method", collection("payment_methods"));
        return data;
    }

    private JsonElement addClothingOrder() {
        JsonObject sent = json(req("content"));
        JsonObject type = find(collection("clothing_types"), string(sent, "type"));
        if (type == null) throw new Refused("Onbekend kledingtype");
        String size = string(sent, "size");
        if (!type.getAsJsonObject("sizes").getAsJsonArray("data").contains(new JsonPrimitive(size))) throw new Refused("Onbekende maat");
        int quantity;
        try {
            quantity = Integer.parseInt(string(sent, "quantity"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity < 1) throw new Refused("Ongeldig aantal");
        String payment = string(sent, "payment_method");
        if (!collection("payment_methods").contains(new JsonPrimitive(payment))) throw new Refused("Onbekende betaalmethode");
        String unitPrice = string(type, "unit_price");
        JsonObject order = new JsonObject();
        order.addProperty("_id", newId("co"));
        order.add("state", dd("select", new JsonPrimitive("open"), "Open"));
        order.add("request_date", text(string(sent, "request_date").isEmpty() ? now() : string(sent, "request_date")));
        order.add("type", dd("relation", new JsonPrimitive(id(type)), string(type, "name")));
        order.add("size", text(size));
        order.add("quantity", text(String.valueOf(quantity)));
        order.add("unit_price", text(unitPrice));
        order.add("total", text(String.format(Locale.ROOT, "%.2f", Double.parseDouble(unitPrice) * quantity)));
        order.add("payment_method", text(payment));
        order.add("comment", text(string(sent, "comment")));
        order.add("employee", relation(user));
        collection("clothing_orders").add(order);
        return clothing();
    }

    private JsonElement absences() {
        JsonObject data = byState(collection("absences"), "open", "approved", "declined");
        data.add("reasons", collection("absence_reasons"));
        return data;
    }

    private JsonElement addAbsence() {
        JsonObject sent = json(req("content"));
        String type = string(sent, "type");
        if (!ABSENCE_TYPES.containsKey(type)) throw new Refused("Onbekende verlofduur");
        if (string(sent, "reason").isBlank()) throw new Refused("Kies een type verlof");
        if (string(sent, "start_datetime").isBlank()) throw new Refused("Vul een datum in");
        JsonObject absence = new JsonObject();
        absence.addProperty("_id", newId("abs"));
        absence.add("request_date", text(string(sent, "request_date").isEmpty() ? now() : string(sent, "request_date")));
        absence.add("type", dd("select", new JsonPrimitive(type), ABSENCE_TYPES.get(type)));
        for (String key : new String[]{"reason", "start_datetime", "end_datetime", "description"}) absence.add(key, text(string(sent, key)));
        absence.add("employee", relation(user));
        absence.add("state", dd("select", new JsonPrimitive("open"), "Open"));
        collection("absences").add(absence);
        return idData(absence);
    }

    // ---- events

    private JsonElement events() {
        JsonArray list = new JsonArray();
        for (JsonElement e : collection("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            JsonElement registration = JsonNull.INSTANCE;
            for (JsonElement r : event.getAsJsonArray("registrations")) {
                if (string(r.getAsJsonObject(), "employee_id").equals(id(user))) registration = r;
            }
            event.remove("registrations");
            event.add("registration", registration);
            list.add(event);
        }
        return items(list);
    }

    private JsonElement registerForEvent() {
        JsonObject sent = json(req("content"));
        JsonObject event = find(collection("events"), string(sent, "event_id"));
        if (event == null) throw new Refused("Onbekend evenement");
        String state = string(sent, "state");
        if (!state.equals("accepted") && !state.equals("declined")) throw new Refused("Ongeldige status");
        JsonArray answers = sent.has("employee_answer") ? sent.getAsJsonArray("employee_answer") : new JsonArray();
        JsonArray guests = sent.has("guest") ? sent.getAsJsonArray("guest") : new JsonArray();
        if (state.equals("accepted")) {
            for (JsonElement q : event.getAsJsonArray("question")) {
                boolean answered = false;
                for (JsonElement a : answers) {
                    JsonObject answer = a.getAsJsonObject();
                    if (string(answer, "questionID").equals(string(q.getAsJsonObject(), "id")) && !string(answer, "answer").isBlank()) answered = true;
                }
                if (!answered) throw new Refused("Vul de velden in");
            }
            if (!guests.isEmpty() && !event.getAsJsonObject("registration_guest_allowed").get("data").getAsBoolean()) throw new Refused("Gasten zijn niet toegestaan");
            if (guests.size() > event.getAsJsonObject("max_guest_per_registration").get("data").getAsInt()) throw new Refused("Maximaal aantal gasten bereikt");
        } else {
            answers = new JsonArray();
            guests = new JsonArray();
        }
        JsonArray registrations = event.getAsJsonArray("registrations");
        String registrationId = newId("reg");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (string(registrations.get(i).getAsJsonObject(), "employee_id").equals(id(user))) {
                registrationId = id(registrations.get(i).getAsJsonObject());
                registrations.remove(i);
            }
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("_id", registrationId);
        registration.addProperty("employee_id", id(user));
        registration.addProperty("event_id", id(event));
        registration.addProperty("state", state);
        registration.add("employee_answer", answers);
        registration.add("guest", guests);
        registrations.add(registration);
        return idData(registration);
    }

    // ---- feed

    private JsonElement feed() {
        JsonArray list = new JsonArray();
        for (JsonElement e : collection("feed")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("liked_by_me", item.getAsJsonObject("likes").getAsJsonArray("data").contains(new JsonPrimitive(id(user))));
            list.add(item);
        }
        return items(list);
    }

    private JsonElement like(boolean liked) {
        JsonObject item = find(collection("feed"), req("id"));
        if (item == null) throw new Refused("Onbekend bericht");
        JsonArray likes = item.getAsJsonObject("likes").getAsJsonArray("data");
        JsonPrimitive me = new JsonPrimitive(id(user));
        likes.remove(me);
        if (liked) likes.add(me);
        item.addProperty("like_count", likes.size());
        JsonObject data = new JsonObject();
        data.addProperty("like_count", likes.size());
        data.addProperty("liked_by_me", liked);
        return data;
    }

    private JsonElement addReaction() {
        JsonObject item = find(collection("feed"), req("id"));
        if (item == null) throw new Refused("Onbekend bericht");
        String text = req("reaction").trim();
        if (text.isEmpty()) throw new Refused("Vul een reactie in");
        JsonArray picture = user.getAsJsonObject("picture").getAsJsonArray("data");
        JsonObject reaction = new JsonObject();
        reaction.add("profile_img", picture.isEmpty() ? JsonNull.INSTANCE : picture.get(0));
        reaction.addProperty("user_id", id(user));
        reaction.addProperty("name", name(user));
        reaction.addProperty("text", text);
        reaction.addProperty("timestamp", now());
        JsonArray reactions = item.getAsJsonObject("reaction").getAsJsonArray("data");
        reactions.add(reaction);
        JsonObject data = new JsonObject();
        data.addProperty("reaction_count", reactions.size());
        return data;
    }

    private JsonElement addFeedItem() {
        JsonObject sent = json(req("content"));
        String description = string(sent, "description").trim();
        if (description.isEmpty()) throw new Refused("Vul een beschrijving in");
        JsonArray images = new JsonArray();
        JsonElement keys = sent.has("attachment") ? sent.getAsJsonObject("attachment").get("data") : null;
        if (keys != null && keys.isJsonArray()) {
            for (JsonElement key : keys.getAsJsonArray()) {
                BackendServer.Upload upload = files.get(key.getAsString());
                if (upload == null) throw new Refused("Bestand ontbreekt: " + key.getAsString());
                images.add(save(upload));
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("_id", newId("feed"));
        item.addProperty("like_count", 0);
        item.add("title", text(""));
        item.add("description", text(description));
        item.add("attachment", dd("media", images, ""));
        item.add("likes", dd("relation", new JsonArray(), ""));
        JsonObject reactions = new JsonObject();
        reactions.add("data", new JsonArray());
        item.add("reaction", reactions);
        item.add("date_created", text(now()));
        item.add("created_by", text(name(user)));
        item.add("created_by_profile_img", user.get("picture").deepCopy());
        item.addProperty("created_by_id", id(user));
        item.add("state", text(string(sent, "state").isEmpty() ? "open" : string(sent, "state")));
        JsonArray feed = collection("feed");
        feed.add(item);
        for (int i = feed.size() - 1; i > 0; i--) feed.set(i, feed.get(i - 1));
        feed.set(0, item);
        return idData(item);
    }

    // ---- helpers

    private String req(String name) {
        String value = params.get(name);
        if (value == null) throw new Refused("Ontbrekend veld: " + name);
        return value;
    }

    private String opt(String name) {
        return params.getOrDefault(name, "");
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new Refused("Ongeldige inhoud");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new Refused("Ongeldige inhoud");
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private String newId(String prefix) {
        return prefix + "_" + (++counter);
    }

    /** Keeps an uploaded file as media under a new name and answers that name. */
    private String save(BackendServer.Upload upload) {
        String base = upload.filename.substring(upload.filename.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "upload_" + (++counter) + "_" + (base.isEmpty() ? "file" : base);
        uploads.put(name, upload.bytes);
        return name;
    }

    private static JsonObject dd(String type, JsonElement data, String display) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("data", data);
        o.addProperty("display_value", display);
        return o;
    }

    private static JsonObject text(String value) {
        return dd("text", new JsonPrimitive(value), value);
    }

    private static JsonObject relation(JsonObject employee) {
        return dd("relation", new JsonPrimitive(id(employee)), name(employee));
    }

    private static JsonObject items(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("items", list);
        return data;
    }

    private static JsonObject idData(JsonObject record) {
        JsonObject data = new JsonObject();
        data.addProperty("_id", id(record));
        return data;
    }

    private static JsonArray single(JsonElement value) {
        JsonArray list = new JsonArray();
        list.add(value);
        return list;
    }

    private static JsonArray listOf(List<JsonObject> records) {
        JsonArray list = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) list.add(records.get(i));
        return list;
    }

    /** The user's records split over the given states, oldest first as stored. */
    private JsonObject byState(JsonArray records, String... states) {
        JsonObject data = new JsonObject();
        for (String s : states) data.add(s, new JsonArray());
        for (JsonObject record : own(records, null)) {
            String s = string(record, "state");
            if (data.has(s)) data.getAsJsonArray(s).add(record);
        }
        return data;
    }

    /** Records of the logged-in user, by a plain id field or (null) by the DefaultData "employee" field. */
    private List<JsonObject> own(JsonArray records, String idField) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : records) if (ownedBy(e.getAsJsonObject(), idField)) list.add(e.getAsJsonObject());
        return list;
    }

    private boolean ownedBy(JsonObject record, String idField) {
        return (idField == null ? string(record, "employee") : string(record, idField)).equals(id(user));
    }

    private JsonObject byUserName(String name) {
        for (JsonElement e : collection("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (employee.has("user_name") && employee.get("user_name").getAsString().equalsIgnoreCase(name)) return employee;
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && id.equals(id(e.getAsJsonObject()))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String id(JsonObject o) {
        return o.has("_id") && !o.get("_id").isJsonNull() ? o.get("_id").getAsString() : "";
    }

    private static String name(JsonObject employee) {
        return string(employee, "first_name") + " " + string(employee, "last_name");
    }

    /** A field as text: a plain value, or the data of a DefaultData object. */
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("data")) e = e.getAsJsonObject().get("data");
        return e == null || e.isJsonNull() ? "" : asText(e);
    }

    private static String asText(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }
}
