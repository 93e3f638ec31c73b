/*
 * Stand-in for the parliament's web site: an HTTPS file server on 127.0.0.1:443 that serves the
 * files under stubs/site by their URL path (a folder's index.html for a path ending in "/"), with
 * the self-signed certificate that stubs/keys.sh makes. The JVM that runs the app resolves the
 * site's host names to this machine (stubs/hosts), so the app's own URLs reach it unchanged.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {

    /**
     * Makes sure the stand-in serves: where nothing answers on its port yet, it starts in a process
     * of its own (its TLS must not share the JVM with the app's security provider), ended with this
     * JVM.
     */
    public static synchronized void ensureRunning() {
        if (answers())
            return;
        try {
            String classPath = new File(SiteServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Dstub.keystore=" + System.getProperty("stub.keystore"), "-Dstub.site=" + System.getProperty("stub.site"),
                    "-cp", classPath, SiteServer.class.getName()).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 100 && !answers(); i++)
                Thread.sleep(100);
        } catch (Exception e) {
            throw new IllegalStateException("site stand-in could not start", e);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SiteServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = find(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery());
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The file for a request. A query is no part of the file's name, except where a client sent a
     * character it could not encode (the "ü" of sitzungsübersicht.xml) as "?": names are then
     * compared without their characters outside plain ASCII.
     */
    static File find(String rawPath, String rawQuery) {
        File root = new File(System.getProperty("stub.site"));
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        File file = new File(root, path);
        if (file.isDirectory())
            file = new File(file, "index.html");
        if (file.isFile())
            return file;
        String wanted = plain(rawQuery == null ? path : path + "?" + rawQuery);
        File dir = new File(root, wanted.substring(0, wanted.lastIndexOf('/') + 1));
        File[] files = dir.listFiles();
        if (files != null)
            for (File candidate : files)
                if (candidate.isFile() && plain(candidate.getName()).equals(wanted.substring(wanted.lastIndexOf('/') + 1)))
                    return candidate;
        return null;
    }

    private static String plain(String name) {
        return name.replaceAll("[^A-Za-z0-9._/-]", "");
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "xml": return "text/xml; charset=utf-8";
            case "html": case "shtml": return "text/html; charset=utf-8";
            case "css": return "text/css";
            case "js": return "application/javascript";
            case "ics": return "text/calendar; charset=utf-8";
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }
}
