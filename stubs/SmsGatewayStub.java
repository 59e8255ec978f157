/*
 * Stand-in for the SMS gateway that SmsSender posts to; no real gateway can be had here. It takes
 * each JSON POST, "delivers" the message by printing the number and the content read from the
 * body, and answers with the number it delivered to.
 * Run: java stubs/SmsGatewayStub.java [port]   (default 8089)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsGatewayStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String mobileNum = field(body, "mobileNum");
            System.out.println("SMS to " + mobileNum + ": " + field(body, "content"));
            byte[] answer = ("{\"result\":\"delivered\",\"mobileNum\":\"" + mobileNum + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port + "/");
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }
}
