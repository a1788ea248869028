/*
 * Stand-in for the app's server (its API, service, payment and document hosts), which can't be had here.
 * A small working replacement on the JDK's HttpsServer, bound to 127.0.0.1:443. The JVM resolves the host
 * names the app uses to this machine through stubs/server/hosts (-Djdk.net.hosts.file) and trusts the
 * certificate made here at start with keytool (-Djavax.net.ssl.trustStore=target/stub-tls/truststore.p12).
 * Accounts, notes, folders, news state and contact messages are kept per account in memory; the content
 * tables are served from the data files in stubs/server/data. It never sells: every account is an unpaid
 * trial that has ended, and the payment pages say that nothing can be paid here.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Host names the app's code names; stubs/server/hosts maps each to 127.0.0.1. */
    static final String[] HOSTS = {"api.traffic-app.example", "api-service.traffic-app.example", "dev-tunnel.example",
            "pagamento.app.example", "payments.example", "static.docs-host.example", "static.files.example",
            "static.example", "static.app.example", "static.app-files.example", "static.pdfhost.example"};
    static final String PASSWORD = "changeit";
    /** Version of the content tables that the data files hold. */
    public static final String DB_VERSION = "3";

    private static HttpsServer server;
    static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));

    /** Accounts by e-mail, and the e-mail of each api key issued. */
    static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    static final Map<String, String> keys = new HashMap<>();
    private static int nextUserId = 1;
    private static int nextId = 1;

    private StubServer() { }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        if (System.getProperty("stubserver.started") != null) return; // serving in this JVM, started from another class loader
        File tls = new File(System.getProperty("stub.tls", "target/stub-tls"));
        File keystore = makeCertificate(tls);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        // The JDK's own TLS: under Robolectric another provider (Conscrypt) comes first.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 50);
        } catch (BindException e) {
            throw new IOException("The stand-in can't bind 127.0.0.1:443 (another process holds it?): " + e.getMessage(), e);
        }
        System.setProperty("stubserver.started", "true");
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(6));
        server.start();
    }

    /** Makes a key pair and certificate for the host names, and a trust store holding the certificate. */
    static File makeCertificate(File dir) throws Exception {
        File keystore = new File(dir, "keystore.p12");
        File truststore = new File(dir, "truststore.p12");
        if (keystore.exists() && truststore.exists()) return keystore;
        dir.mkdirs();
        keystore.delete();
        truststore.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        File cert = new File(dir, "stub.cer");
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        run(keytool, "-exportcert", "-alias", "stub", "-keystore", keystore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                "-keystore", truststore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keystore;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ------------------------------------------------------------------------------------------
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p, "UTF-8");
            if ("POST".equals(ex.getRequestMethod())) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                // The app's form bodies (Apache UrlEncodedFormEntity) are ISO-8859-1 and name no charset.
                String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), p, charset);
            }
            if (path.endsWith(".pdf")) {
                // Every path ending in .pdf gets the same documento.pdf, whatever document the
                // path names, whereas a real document host serves the file that the path names.
                send(ex, 200, "application/pdf", Files.readAllBytes(new File(DATA, "documento.pdf").toPath()));
            } else if (path.equals("/subscription") && accountOf(ex.getRequestHeaders().getFirst("x-apikey")) == null) {
                send(ex, 401, "text/plain", "Sess\u00e3o expirada.".getBytes(StandardCharsets.UTF_8)); // the subscription page is the session user's
            } else if (path.equals("/order") || path.equals("/subscription")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>Pagamento indispon\u00edvel</h3>"
                        + "<p>Nada pode ser pago neste ambiente.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject answer;
                synchronized (StubServer.class) {
                    answer = answer(path, p, ex.getRequestHeaders().getFirst("x-apikey"));
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JSONObject answer(String path, Map<String, String> p, String headerKey) throws Exception {
        if (path.equals("/db/listarNoticias")) return listNews(p);
        String sentKey = p.containsKey("apiKey") ? p.get("apiKey") : headerKey;
        if (path.startsWith("/db/listar") && sentKey != null && accountOf(sentKey) == null) {
            return fail(401, "Sess\u00e3o expirada. Entre novamente."); // sign-up's two calls send no key
        }
        if (path.startsWith("/db/listar")) return listTable(path.substring("/db/listar".length()), p);
        switch (path) {
            case "/service/usuarioExiste":
                return accounts.containsKey(lower(p.get("email"))) ? fail(300, "E-mail j\u00e1 cadastrado.") : ok();
            case "/service/usuarioNovo": return createAccount(p);
            case "/service/usuarioLogar": return login(p);
            case "/service/recuperarSenha":
                // This only answers that the instructions were sent: it sends no e-mail and
                // changes no password, unlike a real recovery service, which mails the
                // instructions.
                return accounts.containsKey(lower(p.get("user")))
                        ? ok().put("msg", "Enviamos as instru\u00e7\u00f5es para o seu e-mail.")
                        : fail(404, "E-mail n\u00e3o cadastrado.");
            default:
                break;
        }
        JSONObject user = accountOf(p.containsKey("apiKey") ? p.get("apiKey") : headerKey);
        if (user == null) return fail(401, "Sess\u00e3o expirada. Entre novamente.");
        switch (path) {
            case "/service/consultaBanco": return session(user);
            case "/service/alterarSenha":
                if (!user.getString("senha").equals(p.get("senhaOld"))) return fail(301, "Senha atual incorreta.");
                if (!String.valueOf(p.get("senha1")).equals(p.get("senha2"))) return fail(303, "As senhas n\u00e3o conferem.");
                user.put("senha", p.get("senha1"));
                return ok();
            case "/service/atualizarRegistro": return updateAccount(user, p);
            case "/service/sincronizaAnotacoes": return syncItems(user, "anotacoes_v2", p.get("anotacoes"), "ano_id", "ano_external_id", null, "anotacoes");
            case "/service/sincronizaFavoritos": return syncItems(user, "favoritos_v2", p.get("favoritos_v2"), "fpa_id", "fpa_external_id", "fpa_excluido", "favoritos");
            case "/service/sincronizaMinhasAnotacoes": {
                // Kept one per infraction (the latest sent wins; an empty note removes it), with the owner's id.
                JSONArray sent = new JSONObject(p.get("anotacoes")).getJSONArray("minhasAnotacoes");
                JSONArray notes = user.getJSONArray("anotacoes");
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject n = sent.getJSONObject(i).put("min_usr_id", user.getInt("usr_id"));
                    for (int j = notes.length() - 1; j >= 0; j--) {
                        if (notes.getJSONObject(j).optInt("min_enq_id") == n.optInt("min_enq_id")) notes.remove(j);
                    }
                    if (!n.optString("min_conteudo").isEmpty()) notes.put(n);
                }
                return ok();
            }
            case "/service/sincronizaNoticias":
                JSONArray news = new JSONObject(p.get("noticias")).getJSONArray("dados");
                for (int i = 0; i < news.length(); i++) {
                    user.getJSONObject("noticias").put(String.valueOf(news.getJSONObject(i).get("not_idBanco")), news.getJSONObject(i));
                }
                return ok();
            case "/service/enviaFaleConosco": {
                JSONObject m = new JSONObject().put("fal_id", nextId++).put("fal_assunto", p.get("assunto"))
                        .put("fal_mensagem", p.get("mensagem")).put("fal_dataMensagem", p.get("dataMensagem"))
                        .put("fal_resposta", "Recebemos sua mensagem sobre \"" + p.get("assunto") + "\" e vamos analis\u00e1-la.")
                        .put("fal_dataResposta", p.get("dataMensagem")).put("fal_avaliacao", "");
                user.getJSONArray("faleConosco").put(m);
                return ok().put("id", m.getInt("fal_id"));
            }
            case "/service/enviaFeedBackContato": {
                JSONArray msgs = user.getJSONArray("faleConosco");
                for (int i = 0; i < msgs.length(); i++) {
                    if (String.valueOf(msgs.getJSONObject(i).getInt("fal_id")).equals(p.get("idBanco"))) {
                        msgs.getJSONObject(i).put("fal_avaliacao", p.get("avaliacao"));
                        return ok();
                    }
                }
                return fail(404, "Mensagem n\u00e3o encontrada.");
            }
            case "/service/consultaFaleConoscoRespondidos": return ok().put("dados", user.getJSONArray("faleConosco"));
            case "/service/consultaNotificacoes": {
                // Each queued message is handed to an account once (the app keeps it until shown).
                JSONArray out = new JSONArray();
                JSONArray queued = readData("Notificacoes");
                JSONObject delivered = user.optJSONObject("notificacoesEntregues");
                if (delivered == null) user.put("notificacoesEntregues", delivered = new JSONObject());
                for (int i = 0; i < queued.length(); i++) {
                    JSONObject n = new JSONObject(queued.getJSONObject(i).toString());
                    if (delivered.has(String.valueOf(n.getInt("notIdBanco")))) continue;
                    delivered.put(String.valueOf(n.getInt("notIdBanco")), true);
                    n.put("notExpiracao", System.currentTimeMillis() / 1000 + 86400);
                    out.put(n);
                }
                return ok().put("dados", out);
            }
            case "/service/consultaTiposComunicacao":
                return ok().put("itens", user.has("tiposComunicacao") ? user.getJSONArray("tiposComunicacao") : readData("TiposComunicacao"));
            case "/service/sincronizaTiposComunicacao":
                user.put("tiposComunicacao", new JSONArray(p.get("itens")));
                return ok();
            case "/inf-alert": {
                JSONArray alerts = readData("Alertas");
                for (int i = 0; i < alerts.length(); i++) {
                    JSONObject a = alerts.getJSONObject(i);
                    if (a.getString("item_type").equals(p.get("item_type")) && a.getString("item_id").equals(p.get("item_id"))) {
                        return ok().put("alerta", a.getJSONObject("alerta"));
                    }
                }
                return ok().put("alerta", JSONObject.NULL);
            }
            default:
                return fail(404, "Servi\u00e7o desconhecido: " + path);
        }
    }

    // ------------------------------------------------------------------------------------------
    public static JSONObject createAccount(Map<String, String> p) throws JSONException {
        String email = lower(p.get("email"));
        if (email.isEmpty() || accounts.containsKey(email)) return fail(300, "E-mail j\u00e1 cadastrado.");
        JSONObject u = new JSONObject();
        u.put("usr_id", nextUserId++).put("email", email).put("senha", p.get("pass"));
        copy(p, u, "nome", "telefone", "residencia", "apelido", "cpf");
        u.put("uf", p.containsKey("estado") ? p.get("estado") : "").put("ocupacao", value(p.get("profissao")));
        // Never sells: a trial that has already ended.
        u.put("tipoAcesso", "trial").put("statusAcesso", "ativo").put("planoContratado", "")
                .put("dateValidade", utc(new Date(System.currentTimeMillis() - 86400000L))).put("dataRenovacao", "");
        u.put("favoritos_v2", new JSONArray()).put("anotacoes_v2", new JSONArray()).put("anotacoes", new JSONArray())
                .put("noticias", new JSONObject()).put("faleConosco", new JSONArray());
        accounts.put(email, u);
        return ok();
    }

    static JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = accounts.get(lower(p.get("user")));
        if (u == null || !u.getString("senha").equals(p.get("pass"))) return fail(401, "E-mail ou senha inv\u00e1lidos.");
        String key = UUID.randomUUID().toString();
        keys.put(key, u.getString("email"));
        u.put("apiKey", key);
        JSONObject r = profile(u);
        r.put("favoritos", new JSONArray()).put("anotacoes", u.getJSONArray("anotacoes"))
                .put("anotacoes_v2", u.getJSONArray("anotacoes_v2")).put("favoritos_v2", u.getJSONArray("favoritos_v2"));
        return r;
    }

    static JSONObject session(JSONObject u) throws JSONException {
        return profile(u).put("usuario", u.getInt("usr_id")).put("appAtivo", "1").put("next", "")
                .put("notificationTokenRefresh", false).put("email", u.getString("email"));
    }

    static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject r = ok();
        r.put("multiplos", false).put("versaoDB", DB_VERSION).put("versaoApp", "1").put("usr_id", u.getInt("usr_id"))
                .put("apiKey", u.getString("apiKey")).put("validado", 1).put("debug", "N");
        for (String k : new String[]{"nome", "dateValidade", "tipoAcesso", "uf", "ocupacao", "telefone", "apelido",
                "residencia", "cpf", "planoContratado", "dataRenovacao", "statusAcesso"}) {
            r.put(k, u.optString(k, ""));
        }
        return r;
    }

    static JSONObject updateAccount(JSONObject u, Map<String, String> p) throws JSONException {
        String email = lower(p.get("userNew"));
        if (!email.isEmpty() && !email.equals(u.getString("email"))) {
            if (accounts.containsKey(email)) return fail(300, "E-mail j\u00e1 cadastrado.");
            accounts.remove(u.getString("email"));
            accounts.put(email, u);
            u.put("email", email);
            keys.put(u.getString("apiKey"), email);
        }
        copy(p, u, "nome", "telefone", "residencia", "apelido", "cpf", "uf");
        if (p.containsKey("profissao")) u.put("ocupacao", p.get("profissao"));
        return ok();
    }

    /** Stores the items sent, keyed by their server id, and answers {"<local id>": server id}. */
    static JSONObject syncItems(JSONObject u, String store, String sent, String localKey, String externalKey,
                                String deletedKey, String answerKey) throws JSONException {
        JSONArray items = new JSONArray(sent == null ? "[]" : sent);
        JSONArray stored = u.getJSONArray(store);
        JSONObject ids = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int external = item.optInt(externalKey, 0);
            for (int j = stored.length() - 1; j >= 0; j--) {
                if (external != 0 && stored.getJSONObject(j).optInt(externalKey) == external) stored.remove(j);
            }
            if (external == 0) external = nextId++;
            item.put(externalKey, external);
            if (deletedKey == null || item.optInt(deletedKey, 0) != 1) stored.put(item); // the app sends 1 for a deleted folder
            ids.put(String.valueOf(item.get(localKey)), external);
        }
        return ok().put(answerKey, ids);
    }

    /** Rows of a content table; all of them when the app's version differs from the data's. */
    static JSONObject listTable(String name, Map<String, String> p) throws Exception {
        JSONArray rows = readData(name);
        if (name.equals("Municipio") && p.containsKey("uf")) {
            String uf = p.get("uf");
            JSONArray states = readData("Estado");
            String stateId = uf;
            for (int i = 0; i < states.length(); i++) {
                if (states.getJSONObject(i).getString("est_uf").equals(uf)) stateId = String.valueOf(states.getJSONObject(i).getInt("est_id"));
            }
            JSONArray filtered = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                if (String.valueOf(rows.getJSONObject(i).getInt("mun_est_id")).equals(stateId)) filtered.put(rows.get(i));
            }
            return ok().put("msg", "truncate").put("dados", filtered);
        }
        if (DB_VERSION.equals(p.get("versaoBanco"))) return ok().put("msg", "").put("dados", new JSONArray());
        return ok().put("msg", "truncate").put("dados", rows);
    }

    /**
     * The news rows for the account of the api key sent: each row of the data file given to that user, with
     * the read date, favourite, deletion and rating the account synced (deleted ones left out).
     */
    static JSONObject listNews(Map<String, String> p) throws Exception {
        JSONObject user = accountOf(p.get("apiKey"));
        if (user == null) return fail(401, "Sess\u00e3o expirada. Entre novamente.");
        JSONObject rows = listTable("Noticias", p);
        JSONArray out = new JSONArray();
        JSONArray all = rows.getJSONArray("dados");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i).put("ntu_usr_id", user.getInt("usr_id"));
            JSONObject state = user.getJSONObject("noticias").optJSONObject(String.valueOf(n.getInt("ntu_id")));
            if (state != null) {
                if ("S".equals(state.optString("not_excluido"))) continue;
                n.put("ntu_dataLeitura", state.optString("not_dataLeitura")).put("ntu_favorito", state.optString("not_favorito"))
                        .put("ntu_avaliacao", state.optString("not_avaliacao"));
            }
            out.put(n);
        }
        return rows.put("dados", out);
    }

    static JSONArray readData(String name) throws IOException, JSONException {
        File f = new File(DATA, name + ".json");
        if (!f.exists()) return new JSONArray();
        return new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------
    static JSONObject accountOf(String key) {
        String email = key == null ? null : keys.get(key);
        return email == null ? null : accounts.get(email);
    }

    static JSONObject ok() throws JSONException { return new JSONObject().put("ret", 200).put("msg", "ok"); }

    static JSONObject fail(int ret, String msg) throws JSONException { return new JSONObject().put("ret", ret).put("msg", msg); }

    static String lower(String s) { return s == null ? "" : s.trim().toLowerCase(); }

    static String value(String s) { return s == null ? "" : s; }

    static void copy(Map<String, String> p, JSONObject u, String... names) throws JSONException {
        for (String n : names) if (p.containsKey(n)) u.put(n, p.get(n));
    }

    static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static void parseForm(String s, Map<String, String> into, String charset) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, charset), decode(v, charset));
        }
    }

    /** A value that isn't valid form encoding is taken as it is. */
    private static String decode(String v, String charset) {
        try {
            return URLDecoder.decode(v, charset);
        } catch (IllegalArgumentException e) {
            return v;
        } catch (IOException e) {
            return v;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
