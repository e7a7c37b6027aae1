/*
 * Back-end replacement (stubs/, see README): one HTTPS server on 127.0.0.1:443 answering the five
 * host names the app calls, which a hosts file points at this machine. Each endpoint does its work
 * from what it receives and from the data files in stubs/data. What it keeps lies in files under
 * target/stub: the eligibility records, the SMS codes sent, the invitations, and the card the next
 * photo shows (card.json, else stubs/data/cards/dupont.json). The ID-card reader (OCR) and the SMS
 * gateway can't be had: the card is read from that file, and an SMS is a logged line and a file.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEnd implements HttpHandler {

    static final String DATA = System.getProperty("stub.data", "stubs/data");
    static final String DIR = System.getProperty("stub.dir", "target/stub");

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    private static final String[] REQUIRED = { "gender", "lastName", "firstName", "birthDate", "birthCity",
            "birthPostalCode", "nationality", "familySituation", "email", "cellphone", "postalAddressStreet",
            "postalAddressPostalCode", "postalAddressCity", "jobCode", "income", "monthCount", "landIncome",
            "otherCharges", "settlementStatus", "ribBank", "ribGuichet", "ribAccount", "ribKey" };

    private static HttpsServer sServer;

    /** Customer numbers by security token, from AuthenticateCustomer. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<String, String>();
    /** Nonces of the Authorization headers already seen: one header can't be replayed. */
    private final Set<String> mNonces = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Contracts live only in this map, so they are lost when the JVM stops. Eligibility records,
     * SMS codes and invitations are kept in files under DIR instead.
     */
    private final Map<String, Contract> mContracts = new ConcurrentHashMap<String, Contract>();
    private final SecureRandom mRandom = new SecureRandom();

    private static class Contract {
        final Map<String, String> application;
        byte[] pdf;
        boolean signed;

        Contract(Map<String, String> application) {
            this.application = application;
        }
    }

    private static class Answer {
        final int code;
        final String body;

        Answer(int code, Object body) {
            this.code = code;
            this.body = body.toString();
        }
    }

    /** Starts the server once in this JVM. */
    public static synchronized void start() throws Exception {
        if (sServer != null)
            return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(DIR + "/server.p12");
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up TLS now, with the JDK's own providers: Robolectric adds Conscrypt once tests run.
        ssl.createSSLEngine().getSupportedCipherSuites();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new BackEnd());
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        sServer = server;
        System.out.println("[stub] back end listening on https://127.0.0.1:443, data " + DATA + ", files " + DIR);
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String route = exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath();
        try {
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery(), UTF8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(exchange.getRequestBody()), type != null && type.contains("charset=UTF-8") ? UTF8 : LATIN1);
            JSONObject keys = readJson(DATA + "/keys.json");
            if (keys.has(host) && !authorized(keys.getJSONObject(host), exchange.getRequestHeaders().getFirst("Authorization")))
                answer = error(401, 4010, "Authorization refused");
            else
                answer = route(route, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "{\"error\":{\"code\":\"5000\",\"message\":\"Internal error\"}}");
        }
        System.out.println("[stub] " + route + " -> " + answer.code);
        byte[] bytes = answer.body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Answer route(String route, Map<String, String> query, String body) throws Exception {
        // Both status routes answer UP without checking anything.
        if (route.equals("GET integration-services.example/v1/status") || route.equals("GET trusted-services.example/v1/status"))
            return new Answer(200, new JSONObject().put("status", "UP"));
        if (route.equals("GET bca.api.example/v1/configuration"))
            return configuration(query.get("codename"));
        if (route.equals("POST customer.api.example/201/v2.0/AuthenticateCustomer.svc/rest/AuthenticateCustomer"))
            return authenticate(new JSONObject(body));
        if (route.equals("POST customer.api.example/201001/v1.0/GetCustomer.svc/rest/GetCustomer"))
            return customer(new JSONObject(body).getJSONObject("HeaderMessage"));
        if (route.equals("GET bca.api.example/v1/eligibility"))
            return eligibility(query.get("email"), null);
        if (route.equals("POST bca.api.example/v1/eligibility"))
            return eligibility(decode(body, LATIN1).get("email"), decode(body, LATIN1));
        if (route.equals("POST saas.api.example/v1/document/validation"))
            return validation(decode(body, LATIN1));
        if (route.equals("GET saas.api.example/v1/data/city/validation"))
            return cities(query.get("city"), query.get("countryCode"));
        if (route.equals("POST bca.api.example/v1/contracts/preparecontract"))
            return prepare(decode(body, LATIN1));
        if (route.equals("GET bca.api.example/v1/contracts/preparedcontract"))
            return prepared(query.get("uuid"));
        if (route.equals("POST saas.api.example/v1/signature/sign"))
            return sign(decode(body, LATIN1));
        if (route.equals("GET bca.api.example/v1/contracts/signedcontract"))
            return signed(query.get("uuid"));
        if (route.equals("POST bca.api.example/v1/invite"))
            return invite(decode(body, LATIN1));
        return error(404, 4040, "Unknown resource");
    }

    // ---------------------------------------------------------------- authorization

    /** The header is publicId:nonce:Base64(HMAC-SHA1(publicId:nonce)) with the host's secret. */
    private boolean authorized(JSONObject key, String header) throws Exception {
        if (header == null)
            return false;
        String[] parts = header.split(":", 3);
        if (parts.length != 3 || !parts[0].equals(key.getString("publicId")))
            return false;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretBytes(key.getString("secret")), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal((parts[0] + ":" + parts[1]).getBytes(LATIN1)));
        return expected.equals(parts[2]) && mNonces.add(parts[1]);
    }

    /** The secret as the app decodes it: hex, or its own UTF-8 bytes when it is not hex. */
    private static byte[] secretBytes(String secret) {
        if (secret.matches("([0-9a-fA-F]{2})+")) {
            byte[] bytes = new byte[secret.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(secret.substring(2 * i, 2 * i + 2), 16);
            return bytes;
        }
        return secret.getBytes(UTF8);
    }

    // ---------------------------------------------------------------- device and customers

    private Answer configuration(String model) throws Exception {
        JSONObject data = readJson(DATA + "/configuration.json");
        JSONArray refused = data.getJSONArray("refusedModels");
        String status = "ACCEPTED";
        for (int i = 0; i < refused.length(); i++)
            if (refused.getString(i).equalsIgnoreCase(model))
                status = "REFUSED";
        return new Answer(200, new JSONObject().put("status", status).put("configuration", data.getJSONObject("configuration")));
    }

    private Answer authenticate(JSONObject request) throws Exception {
        JSONObject input = request.getJSONObject("InputMessage");
        JSONObject customer = findCustomer("email", input.optString("Login"));
        if (customer == null || !customer.getString("password").equals(input.optString("Password")))
            return new Answer(200, new JSONObject().put("Authenticate", false));
        String token = UUID.randomUUID().toString();
        mSessions.put(token, customer.getString("number"));
        return new Answer(200, new JSONObject().put("Authenticate", true)
                .put("CustomerNumber", customer.getString("number")).put("SecurityToken", token));
    }

    private Answer customer(JSONObject header) throws Exception {
        String number = mSessions.get(header.optString("TokenId"));
        if (number == null || !number.equals(header.optString("CustomerId")))
            return error(401, 4011, "Unknown session");
        JSONObject c = findCustomer("number", number);
        JSONObject billing = c.getJSONObject("billing");
        JSONObject shipping = c.optJSONObject("shipping");
        JSONArray media = new JSONArray();
        if (c.has("homePhone"))
            media.put(new JSONObject().put("Type", 0).put("Value", c.getString("homePhone")));
        if (c.has("mobilePhone"))
            media.put(new JSONObject().put("Type", 1).put("Value", c.getString("mobilePhone")));
        media.put(new JSONObject().put("Type", 2).put("Value", c.getString("email")));
        JSONArray categories = new JSONArray();
        categories.put(new JSONObject().put("IsDefaultBillingAddress", true).put("IsDefaultShippingAddress", shipping == null)
                .put("Address", billing).put("MediaList", media));
        if (shipping != null)
            categories.put(new JSONObject().put("IsDefaultBillingAddress", false).put("IsDefaultShippingAddress", true)
                    .put("Address", shipping).put("MediaList", new JSONArray()));
        JSONObject customer = new JSONObject().put("BirthDate", c.getString("birthDate") + "T00:00:00")
                .put("Civility", c.getInt("civility")).put("CustomerId", number)
                .put("LastName", c.getString("lastName")).put("FirstName", c.getString("firstName"))
                .put("MediaCategoryList", categories);
        return new Answer(200, new JSONObject().put("Customer", customer));
    }

    private JSONObject findCustomer(String field, String value) throws Exception {
        JSONArray customers = new JSONArray(new String(readFile(DATA + "/customers.json"), UTF8));
        for (int i = 0; i < customers.length(); i++)
            if (customers.getJSONObject(i).getString(field).equalsIgnoreCase(value))
                return customers.getJSONObject(i);
        return null;
    }

    // ---------------------------------------------------------------- eligibility

    /** Answers the stored record of the e-mail; with a form, merges the form into it first. */
    private synchronized Answer eligibility(String email, Map<String, String> form) throws Exception {
        if (email == null || !email.matches(EMAIL))
            return error(400, 4002, "A valid email is required");
        File file = new File(DIR + "/eligibility/" + URLEncoder.encode(email.toLowerCase(Locale.ROOT), "UTF-8") + ".json");
        JSONObject record = file.exists() ? readJson(file.getPath()) : new JSONObject();
        if (form != null) {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (field.getKey().equals("refusalCause"))
                    record.put(field.getKey(), field.getValue());
                else if (field.getKey().matches("startDate|finishDate|occReceptionDate|count(Cni|Otp|BadPicture)"))
                    record.put(field.getKey(), Long.parseLong(field.getValue()));
            }
            file.getParentFile().mkdirs();
            writeFile(file, record.toString(2).getBytes(UTF8));
        }
        return new Answer(200, record.put("email", email));
    }

    // ---------------------------------------------------------------- ID card and cities

    private Answer validation(Map<String, String> form) throws Exception {
        byte[] picture = Base64.getDecoder().decode(String.valueOf(form.get("document")));
        String checksum = md5(picture);
        if (picture.length == 0 || !checksum.equals(form.get("checksum")))
            return error(400, 4003, "The document does not match its checksum");
        File chosen = new File(DIR + "/card.json");
        JSONObject card = readJson(chosen.exists() ? chosen.getPath() : DATA + "/cards/dupont.json");
        JSONObject general = new JSONObject();
        boolean global = true;
        for (String flag : new String[] { "pictureValidity", "modelValidity", "documentValidity", "mrzValidity", "mrzOcrConsistency" }) {
            general.put(flag, card.getBoolean(flag));
            global &= card.getBoolean(flag);
        }
        JSONObject answer = new JSONObject().put("checksum", checksum)
                .put("controlsResult", new JSONObject().put("general", general.put("globalValidity", global)));
        if (card.getBoolean("pictureValidity")) {
            JSONObject holder = new JSONObject().put("lastName", card.getString("lastName"))
                    .put("maidenName", card.optString("maidenName")).put("firstNames", card.getJSONArray("firstNames"))
                    .put("birthDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(card.getString("birthDate")).getTime())
                    .put("birthPlace", card.getString("birthPlace")).put("rawBirthPlace", card.getString("rawBirthPlace"))
                    .put("birthPostalCodes", card.getJSONArray("birthPostalCodes"));
            answer.put("informations", new JSONObject().put("holder", holder).put("document",
                    new JSONObject().put("type", card.getString("type")).put("issuanceCountry", card.getString("issuanceCountry"))));
        }
        return new Answer(200, answer);
    }

    /** The French cities whose name is the one asked, case, accents and hyphens ignored. */
    private Answer cities(String name, String countryCode) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray cities = new JSONArray(new String(readFile(DATA + "/cities.json"), UTF8));
        // Any country code other than FR gets an empty list, because the loop condition fails
        // before the first pass.
        for (int i = 0; i < cities.length() && "FR".equals(countryCode); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (plain(city.getString("name")).equals(plain(name)))
                found.put(new JSONObject().put("uuid", UUID.nameUUIDFromBytes((city.getString("name") + city.getString("postalCode")).getBytes(UTF8)))
                        .put("name", city.getString("name")).put("state", city.getString("department"))
                        .put("stateCode", city.getString("code")).put("postalCode", city.getString("postalCode")));
        }
        return new Answer(200, found);
    }

    private static String plain(String s) {
        String t = Normalizer.normalize(String.valueOf(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return t.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", " ").trim();
    }

    // ---------------------------------------------------------------- contract and signature

    private Answer prepare(Map<String, String> form) throws Exception {
        for (String field : REQUIRED)
            if (form.get(field) == null || form.get(field).isEmpty())
                return error(400, 4000, "Missing field " + field);
        if (!ribKeyValid(form.get("ribBank"), form.get("ribGuichet"), form.get("ribAccount"), form.get("ribKey")))
            return error(400, 4002, "Invalid bank details");
        String uuid = UUID.randomUUID().toString();
        mContracts.put(uuid, new Contract(form));
        return new Answer(200, new JSONObject().put("uuid", uuid).put("state", "PREPARING"));
    }

    /**
     * The French RIB key: 97 - (89 bank + 15 branch + 3 account) mod 97, the account's letters
     * counting as digits (A and J as 1, B, K and S as 2, and so on).
     */
    private static boolean ribKeyValid(String bank, String branch, String account, String key) {
        StringBuilder digits = new StringBuilder();
        for (char c : account.toUpperCase(Locale.ROOT).toCharArray())
            digits.append(c >= 'A' && c <= 'Z' ? "12345678912345678923456789".charAt(c - 'A') : c);
        BigInteger sum = new BigInteger(bank).multiply(BigInteger.valueOf(89))
                .add(new BigInteger(branch).multiply(BigInteger.valueOf(15)))
                .add(new BigInteger(digits.toString()).multiply(BigInteger.valueOf(3)));
        return 97 - sum.mod(BigInteger.valueOf(97)).intValue() == Integer.parseInt(key);
    }

    /**
     * The credit rule: an applicant with no income of any kind is refused (4500). Otherwise the
     * contract is written, and the signature code is sent by SMS to the applicant's mobile.
     */
    private Answer prepared(String uuid) throws Exception {
        Contract contract = uuid == null ? null : mContracts.get(uuid);
        if (contract == null)
            return error(404, 4041, "Unknown contract");
        if (amount(contract.application.get("income")) + amount(contract.application.get("landIncome")) <= 0)
            return error(400, 4500, "Credit refused: no income");
        synchronized (contract) {
            if (contract.pdf == null) {
                // The PDF and the SMS code are made only on the first poll of a contract. Later
                // polls return the same bytes and checksum and send no new code.
                contract.pdf = ContractPdf.build(contract.application);
                // The six-digit code never appears in the response. It reaches only the log line
                // and the file that sign reads back.
                sendSms(contract.application.get("cellphone"), String.format("%06d", mRandom.nextInt(1000000)));
            }
        }
        return new Answer(200, new JSONObject().put("state", "PREPARED")
                .put("file", Base64.getEncoder().encodeToString(contract.pdf))
                .put("length", contract.pdf.length).put("checksum", md5(contract.pdf)));
    }

    private Answer sign(Map<String, String> form) throws Exception {
        Contract contract = form.get("uuid") == null ? null : mContracts.get(form.get("uuid"));
        if (contract == null || contract.pdf == null)
            return error(404, 4041, "Unknown contract");
        File sms = smsFile(contract.application.get("cellphone"));
        if (!sms.exists() || !new String(readFile(sms.getPath()), UTF8).trim().equals(form.get("otp")))
            return error(400, 4204, "Wrong code");
        // Signing finishes at once: this call still answers SIGNING, but the next signedcontract
        // poll for the uuid answers SIGNED.
        contract.signed = true;
        return new Answer(200, new JSONObject().put("uuid", form.get("uuid")).put("state", "SIGNING"));
    }

    private Answer signed(String uuid) throws Exception {
        Contract contract = uuid == null ? null : mContracts.get(uuid);
        if (contract == null)
            return error(404, 4041, "Unknown contract");
        return new Answer(200, new JSONObject().put("state", contract.signed ? "SIGNED" : "SIGNING"));
    }

    /** The SMS gateway stand-in: logs the code and keeps the last one sent to each number. */
    private static void sendSms(String phone, String code) throws IOException {
        System.out.println("[stub] SMS to " + phone + ": " + code);
        File file = smsFile(phone);
        file.getParentFile().mkdirs();
        writeFile(file, code.getBytes(UTF8));
    }

    static File smsFile(String phone) {
        return new File(DIR + "/sms/" + String.valueOf(phone).replaceAll("\\D", "") + ".txt");
    }

    private static long amount(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- invitations

    private synchronized Answer invite(Map<String, String> form) throws Exception {
        String[] to = String.valueOf(form.get("to")).split(";");
        for (String address : to)
            if (!address.matches(EMAIL))
                return error(400, 4001, "Not an e-mail address: " + address);
        StringBuilder lines = new StringBuilder();
        for (String address : to)
            lines.append(form.get("from")).append('\t').append(address).append('\n');
        new File(DIR).mkdirs();
        // No e-mail is sent. Each invitation becomes a from/to line appended to invites.txt, so
        // the file grows across runs.
        FileOutputStream out = new FileOutputStream(DIR + "/invites.txt", true);
        try {
            out.write(lines.toString().getBytes(UTF8));
        } finally {
            out.close();
        }
        return new Answer(200, new JSONObject().put("sent", to.length));
    }

    // ---------------------------------------------------------------- helpers

    private static Answer error(int status, int code, String message) throws JSONException {
        return new Answer(status, new JSONObject().put("error",
                new JSONObject().put("code", String.valueOf(code)).put("message", message)));
    }

    /** Decodes a query string or a url-encoded form. */
    private static Map<String, String> decode(String text, Charset charset) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, charset.name()), URLDecoder.decode(value, charset.name()));
        }
        return map;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JSONObject readJson(String path) throws Exception {
        return new JSONObject(new String(readFile(path), UTF8));
    }

    private static byte[] readFile(String path) throws IOException {
        return readAll(new FileInputStream(path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Writes a whole file at once: a reader sees the old bytes or the new ones, never a part. */
    private static void writeFile(File file, byte[] bytes) throws IOException {
        File part = new File(file.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        if (!part.renameTo(file))
            throw new IOException("cannot write " + file);
    }
}
