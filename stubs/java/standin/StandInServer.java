package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the utility's server, which can't be had here: one small HTTPS server on port 443
 * of this machine that answers every host name the app calls (stubs/hosts points them here, and
 * stubs/keystore.p12 holds a certificate for each). It does the work of each endpoint the app uses,
 * with the categories of stubs/categories.tsv and the seed applications of stubs/applications.tsv.
 * Its TLS comes from Conscrypt: Robolectric puts Conscrypt first, and it refuses the JDK's own TLS.
 */
public class StandInServer {

    static final String[] FIELDS = {"applNo", "consNo", "consName", "consAddress", "mobNo", "changeType",
            "connected_load", "category_code", "document", "paymentLink", "applStatus", "applStatusId"};
    static final String[] REQUIRED = {"appl_category", "appl_load", "applicant_name", "applicant_fname",
            "applicant_add1", "mobile_no", "premise_owner", "distance_pole_30", "electricity_due", "existing_connection"};
    /** A document submission sends each of these files, and the kind of the first three. */
    static final String[][] DOCUMENTS = {{"identityFile", "identity_attach"}, {"addressFile", "address_attach"},
            {"selffAttestedFile", "land_attach"}, {"testReportFile", null}, {"scannedPhoto", null}};

    public static HttpsServer server;
    static final Map<String, String> otps = new ConcurrentHashMap<>();
    static final List<Map<String, String>> applications = new CopyOnWriteArrayList<>();
    static final List<String[]> categories = new ArrayList<>();
    static int lastApplNo;
    static final SecureRandom random = new SecureRandom();

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        File keyStoreFile = new File(System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        if (categories.isEmpty()) {
            load(keyStoreFile.getParentFile());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/website/api/generateOtp", handler(StandInServer::generateOtp));
        server.createContext("/website/api/validateOtp", handler(StandInServer::validateOtp));
        server.createContext("/cbs/RestAPI/crm/getAllCategoryList", handler(StandInServer::categoryList));
        server.createContext("/cbs/onlinecrm/applicationStatus", handler(StandInServer::applicationStatus));
        server.createContext("/cbs/RestAPI/registerNewConn", handler(StandInServer::registerNewConn));
        server.start();
    }

    /** Stops the server, so that the app finds it unreachable until the next start. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last code sent by SMS to this mobile number. */
    public static String sms(String mobNo) {
        return otps.get(mobNo);
    }

    static void load(File dir) throws IOException {
        for (String[] row : rows(new File(dir, "categories.tsv"))) {
            categories.add(row);
        }
        List<String[]> rows = rows(new File(dir, "applications.tsv"));
        String[] header = rows.remove(0);
        for (String[] row : rows) {
            Map<String, String> application = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                application.put(header[i], row[i]);
            }
            applications.add(application);
            lastApplNo = Math.max(lastApplNo, Integer.parseInt(application.get("applNo").substring(3)));
        }
    }

    static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    interface Endpoint {
        String answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    static HttpHandler handler(Endpoint endpoint) {
        return exchange -> {
            byte[] answer;
            int status = 200;
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                answer = endpoint.answer(exchange, body).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400;
                answer = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }

    static String generateOtp(HttpExchange exchange, byte[] body) {
        String mobNo = form(body).get("mobNo");
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(mobNo, code);
        System.out.println("SMS to " + mobNo + ": your OTP is " + code);
        return "{\"message\":\"OTP sent\"}";
    }

    static String validateOtp(HttpExchange exchange, byte[] body) {
        Map<String, String> form = form(body);
        String code = otps.get(form.get("mobNo"));
        return "{\"message\":\"" + (code != null && code.equals(form.get("otpNo")) ? "VALID" : "INVALID") + "\"}";
    }

    static String categoryList(HttpExchange exchange, byte[] body) {
        List<String> list = new ArrayList<>();
        for (String[] category : categories) {
            list.add("{\"category_CODE\":" + quote(category[0]) + ",\"lower_LOAD_KW\":" + category[1]
                    + ",\"higher_LOAD_KW\":" + category[2] + "}");
        }
        return "[" + String.join(",", list) + "]";
    }

    static String applicationStatus(HttpExchange exchange, byte[] body) {
        Map<String, String> form = form(body);
        String wanted = form.get("applNo");
        List<String> list = new ArrayList<>();
        for (Map<String, String> application : applications) {
            boolean matches = application.get("applNo").equals(wanted)
                    || (wanted.length() == 10 && application.get("mobNo").equals(wanted));
            if (application.get("subDiv").equals(form.get("subDiv")) && matches) {
                List<String> fields = new ArrayList<>();
                for (String field : FIELDS) {
                    fields.add(quote(field) + ":" + quote(application.get(field)));
                }
                list.add("{" + String.join(",", fields) + "}");
            }
        }
        return "[" + String.join(",", list) + "]";
    }

    static String registerNewConn(HttpExchange exchange, byte[] body) {
        String subDiv = form(exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)).get("subDiv");
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        boundary.find();
        Map<String, byte[]> parts = multipart(body, boundary.group(1));
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            fields.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        }
        for (String name : REQUIRED) {
            if (fields.get(name) == null || fields.get(name).isEmpty()) {
                return "{\"message\":\"missing " + name + "\"}";
            }
        }
        // Documents come all together: the five files, their kinds, and a tenant's affidavit.
        if (parts.containsKey("identityFile")) {
            List<String[]> documents = new ArrayList<>(List.of(DOCUMENTS));
            if (fields.get("premise_owner").equals("N")) {
                documents.add(new String[]{"nocFile", null});
            }
            for (String[] document : documents) {
                if (parts.get(document[0]) == null || parts.get(document[0]).length == 0
                        || (document[1] != null && fields.get(document[1]) == null)) {
                    return "{\"message\":\"missing " + document[0] + "\"}";
                }
            }
        }
        boolean rejected = fields.get("electricity_due").equals("Y");
        Map<String, String> application = new LinkedHashMap<>();
        String applNo;
        synchronized (StandInServer.class) {
            applNo = String.format("NSC%09d", ++lastApplNo);
        }
        application.put("subDiv", subDiv);
        application.put("applNo", applNo);
        String consNo = fields.get("existing_cons_no");
        application.put("consNo", consNo == null || consNo.isEmpty() ? "null" : consNo);
        application.put("consName", fields.get("applicant_name"));
        application.put("consAddress", fields.get("applicant_add1") + ", " + fields.get("applicant_add2"));
        application.put("mobNo", fields.get("mobile_no"));
        application.put("changeType", "New Connection");
        application.put("connected_load", fields.get("appl_load"));
        application.put("category_code", fields.get("appl_category"));
        application.put("document", "null");
        application.put("paymentLink", "null");
        application.put("applStatus", rejected ? "Rejected: electricity dues pending" : "Application received");
        application.put("applStatusId", rejected ? "0" : "1");
        applications.add(application);
        return "{\"message\":\"" + (rejected ? "rejected" : "success") + "\",\"applNo\":\"" + applNo + "\"}";
    }

    static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The parts of a multipart/form-data body by name, each part's bytes as sent. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd >= 0 && name.find() && name.start() < headersEnd) {
                // Each part's content ends with the line break before the next boundary.
                String content = part.substring(headersEnd + 4, part.length() - 2);
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
