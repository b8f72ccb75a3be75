/*
 * Stand-in for the business's backend server (stubs/): a small HTTP server that answers the app's
 * form POSTs by their _command from the business data in business.json, keeps what the app changes
 * (accounts, redemptions, audience choices, birthdays) in memory while it runs, and serves the
 * pictures in images/ by name.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    private final Path folder;
    private final JsonObject business;
    private final JsonArray people, conferences;
    private final JsonObject punches, redemptions;
    private final Set<String> redeemedCodes = new HashSet<>();
    private final Map<String, Map<String, Boolean>> audienceChoices = new HashMap<>();
    private final Map<String, LocalDate> birthdays = new HashMap<>();
    private int nextPersonId = 100;
    private HttpServer server;

    /** Loads the data file; passwords in it are plain and kept as the app sends them: SHA-512. */
    public BackendServer(Path dataFile) throws IOException {
        folder = dataFile.toAbsolutePath().getParent();
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        business = data.getAsJsonObject("business");
        people = data.getAsJsonArray("people");
        conferences = data.getAsJsonArray("conferences");
        punches = data.getAsJsonObject("punches");
        redemptions = data.getAsJsonObject("redemptions");
        for (JsonElement person : people) {
            JsonObject p = person.getAsJsonObject();
            p.addProperty("password", sha512(p.get("password").getAsString()));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/business.json");
        new BackendServer(data).start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ with " + data);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            Path image = folder.resolve("images").resolve(path.substring(8).replaceAll("[/\\\\]", "") + ".png");
            reply(exchange, Files.exists(image) ? 200 : 404, Files.exists(image) ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer = answer(form);
        reply(exchange, answer == null ? 400 : 200, (answer == null ? response("unknownCommand") : answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply to one command, null for an unknown one. */
    JsonObject answer(Map<String, String> form) {
        String device = form.getOrDefault("device_id", "");
        String group = form.getOrDefault("businessGroup_id", "");
        switch (form.getOrDefault("_command", "")) {
            case "getBusinessData": {
                JsonObject data = business.deepCopy();
                JsonArray visible = new JsonArray();
                for (JsonElement person : people) {
                    if (person.getAsJsonObject().get("visible").getAsString().equals("yes")) {
                        visible.add(publicFields(person.getAsJsonObject()));
                    }
                }
                data.add("people", visible);
                data.add("offers", offers(device));
                data.add("punchCards", punchCards(form.getOrDefault("people_id", "")));
                for (JsonElement audience : data.getAsJsonArray("notificationAudiences")) {
                    JsonObject a = audience.getAsJsonObject();
                    Boolean chosen = audienceChoices.getOrDefault(device, Map.of()).get(a.get("theId").getAsString());
                    if (chosen != null) {
                        a.addProperty("checked", chosen ? "yes" : "no");
                    }
                }
                return data;
            }
            case "loginPeople": {
                JsonObject person = find(form.get("email"), group);
                if (person == null || !person.get("password").getAsString().equals(form.get("password"))) {
                    return result("no user");
                }
                JsonObject reply = publicFields(person);
                reply.addProperty("result", "success");
                return reply;
            }
            case "forgotPasswordPeopleEmailUpdated": {
                JsonObject person = find(form.get("email"), group);
                if (person == null) {
                    return response("noUser");
                }
                String password = newPassword();
                person.addProperty("password", sha512(password));
                System.out.println("[mail to " + form.get("email") + "] Your new password is: " + password);
                return response("success");
            }
            case "signUpInvisibleUser": {
                String email = form.getOrDefault("email", "");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return response("invalidEmail");
                }
                if (find(email, group) != null) {
                    return response("alreadyExists");
                }
                JsonObject person = new JsonObject();
                person.addProperty("theId", String.valueOf(nextPersonId++));
                for (String field : new String[]{"firstName", "lastName", "email", "password", "birthday"}) {
                    person.addProperty(field, form.getOrDefault(field, ""));
                }
                person.addProperty("visible", "no");
                if (!group.isEmpty()) {
                    person.addProperty("businessGroup_id", group);
                }
                people.add(person);
                return response("success");
            }
            case "getConferences": {
                JsonArray list = new JsonArray();
                for (JsonElement conference : conferences) {
                    if (conference.getAsJsonObject().get("businessGroup_id").getAsString().equals(group)) {
                        list.add(conference);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("conferences", list);
                return reply;
            }
            case "getPunchCards": {
                JsonObject reply = new JsonObject();
                reply.add("punchCards", punchCards(form.getOrDefault("people_id", "")));
                return reply;
            }
            case "deleteRewardsAccount": {
                String id = form.getOrDefault("people_id", "");
                people.asList().removeIf(person -> person.getAsJsonObject().get("theId").getAsString().equals(id));
                punches.remove(id);
                redemptions.remove(id);
                return response("success");
            }
            case "redeemOneTimeOffers": {
                String code = form.getOrDefault("offerCode", "");
                for (JsonElement offer : business.getAsJsonArray("offers")) {
                    if (!code.isEmpty() && offer.getAsJsonObject().get("punchCode").getAsString().equals(code)) {
                        return response(redeemedCodes.add(code) ? "success" : "alreadyRedeemed");
                    }
                }
                return response("invalidCode");
            }
            case "updateOneTimeOffers": {
                JsonObject reply = new JsonObject();
                reply.add("oneTimeOffer", offers(device));
                return reply;
            }
            case "sendNotificationAudience":
                audienceChoices.computeIfAbsent(device, d -> new HashMap<>())
                        .put(form.getOrDefault("notificationAudience_id", ""), "yes".equals(form.get("checked")));
                return response("success");
            case "signUpBirthday":
                birthdays.put(device, LocalDate.parse(form.getOrDefault("birthday", "")));
                return response("success");
            default:
                return null;
        }
    }

    /** The business's offers less the redeemed one-time offers, the birthday offer with device's status. */
    private JsonArray offers(String device) {
        JsonArray list = new JsonArray();
        for (JsonElement element : business.getAsJsonArray("offers")) {
            JsonObject offer = element.getAsJsonObject().deepCopy();
            if (offer.get("isOneTimeOffer").getAsString().equals("yes") && redeemedCodes.contains(offer.get("punchCode").getAsString())) {
                continue;
            }
            if (offer.get("isBirthdayOffer").getAsString().equals("yes")) {
                LocalDate birthday = birthdays.get(device);
                if (birthday == null) {
                    offer.addProperty("birthdayStatus", "NotSignedUp");
                } else {
                    LocalDate today = LocalDate.now();
                    LocalDate next = MonthDay.from(birthday).atYear(today.getYear());
                    if (next.isBefore(today)) {
                        next = MonthDay.from(birthday).atYear(today.getYear() + 1);
                    }
                    long days = ChronoUnit.DAYS.between(today, next);
                    offer.addProperty("birthdayStatus", days == 0 ? "Active" : "Inactive");
                    offer.addProperty("daysUntilBirthday", days);
                }
            }
            list.add(offer);
        }
        return list;
    }

    /** The business's punch cards with person's punches, the punched ones first, and redemptions. */
    private JsonArray punchCards(String person) {
        JsonArray cards = new JsonArray();
        JsonObject own = punches.has(person) ? punches.getAsJsonObject(person) : new JsonObject();
        JsonObject redeemed = redemptions.has(person) ? redemptions.getAsJsonObject(person) : new JsonObject();
        for (JsonElement element : business.getAsJsonArray("punchCards")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            String id = card.get("theId").getAsString();
            JsonArray given = own.has(id) ? own.getAsJsonArray(id) : new JsonArray();
            JsonArray boxes = new JsonArray();
            for (int i = 0; i < card.get("requiredPunches").getAsInt(); i++) {
                JsonObject box = i < given.size() ? given.get(i).getAsJsonObject().deepCopy() : new JsonObject();
                box.addProperty("punched", i < given.size() ? "yes" : "no");
                boxes.add(box);
            }
            card.add("punchCardPunches", boxes);
            card.addProperty("punchCardRedemptions", redeemed.has(id) ? redeemed.get(id).getAsInt() : 0);
            cards.add(card);
        }
        return cards;
    }

    /** The account with email, of the business group, or of the business where group is empty. */
    private JsonObject find(String email, String group) {
        for (JsonElement element : people) {
            JsonObject person = element.getAsJsonObject();
            String ownGroup = person.has("businessGroup_id") ? person.get("businessGroup_id").getAsString() : "";
            if (person.get("email").getAsString().equalsIgnoreCase(email) && ownGroup.equals(group)) {
                return person;
            }
        }
        return null;
    }

    private static JsonObject publicFields(JsonObject person) {
        JsonObject copy = person.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject response(String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", value);
        return reply;
    }

    private static JsonObject result(String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", value);
        return reply;
    }

    /** A new password that the app's sign-up rules accept: letters, digits and a special character. */
    private static String newPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        return password.append(random.nextInt(10)).append('#').toString();
    }

    static String sha512(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
