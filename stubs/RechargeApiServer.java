/*
 * Stand-in for the recharge API server, which this project cannot have. A small HTTP server on this machine
 * that answers the app's two calls from the users of stubs/users.xml, and serves the slider images of
 * stubs/images/. Start it by hand from the project's root: java stubs/RechargeApiServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class RechargeApiServer {
    private final Document users;
    private final File folder;
    private final AtomicLong lastTransactionId = new AtomicLong(System.currentTimeMillis());

    /** Starts the stand-in on that port of this machine (0: a free one), with the users and images of that folder. */
    public static HttpServer start(int port, File folder) throws Exception {
        RechargeApiServer api = new RechargeApiServer(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        System.out.println("Recharge API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    RechargeApiServer(File folder) throws Exception {
        this.folder = folder;
        users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "users.xml"));
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/login.aspx")) {
                reply(exchange, 200, "text/xml", login(query, exchange.getRequestHeaders().getFirst("Host")));
            } else if (path.equals("/updatepayment.aspx")) {
                reply(exchange, 200, "text/xml", updatePayment(query));
            } else if (path.startsWith("/images/") && !path.contains("..") && new File(folder, path).isFile()) {
                reply(exchange, 200, "image/png", Files.readAllBytes(new File(folder, path).toPath()));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private byte[] login(Map<String, String> query, String host) throws Exception {
        Element user = findUser(query);
        if (user == null) {
            return failure("Invalid user name or password");
        }
        Element data = (Element) users.renameNode(user.cloneNode(true), null, "data");
        data.removeChild(data.getElementsByTagName("Password").item(0));
        data.insertBefore(tag("status", "Success"), data.getFirstChild());
        NodeList images = data.getElementsByTagName("sliderimage");
        for (int i = 0; i < images.getLength(); i++) {
            Node image = images.item(i);
            if (image.getTextContent().startsWith("/")) {
                image.setTextContent("http://" + host + image.getTextContent());
            }
        }
        return xml(data);
    }

    private byte[] updatePayment(Map<String, String> query) throws Exception {
        if (findUser(query) == null) {
            return failure("Invalid user name or password");
        }
        double amount;
        try {
            amount = Double.parseDouble(query.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return failure("Invalid amount");
        }
        Element data = users.createElement("data");
        data.appendChild(tag("status", "Success"));
        data.appendChild(tag("message", "Payment request of " + query.get("amount") + " to " + query.get("balancetype") + " balance created"));
        data.appendChild(tag("Id", String.valueOf(lastTransactionId.incrementAndGet())));
        return xml(data);
    }

    private Element findUser(Map<String, String> query) {
        for (Node n = users.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element user = (Element) n;
                if (text(user, "UserName").equals(query.get("UserName")) && text(user, "Password").equals(query.get("Password"))) {
                    return user;
                }
            }
        }
        return null;
    }

    private byte[] failure(String message) throws Exception {
        Element data = users.createElement("data");
        data.appendChild(tag("status", "Failure"));
        data.appendChild(tag("message", message));
        return xml(data);
    }

    private Element tag(String name, String text) {
        Element element = users.createElement(name);
        element.setTextContent(text);
        return element;
    }

    private static String text(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static byte[] xml(Element data) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(data), new StreamResult(out));
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
