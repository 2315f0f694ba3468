package com.calnetec.sosie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's API server, which cannot be had here. It answers every ServerApi call on
 * this machine's loopback (R.string.server_url) from the brands, products and users in data/, and
 * keeps the users who register, their sign-in tokens and each user's hanger in memory. It serves
 * the pictures in pictures/ itself; picture paths in the data are made absolute with the request's
 * host.
 */
public class ApiServer {
    public static final int PORT = 8089;
    private static final int PAGE_SIZE = 20;

    private final File folder;
    private final HttpServer server;
    private final JsonArray brands;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    /** By user name, lower case. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Cookie token to user name. */
    private final Map<String, String> tokens = new HashMap<>();
    /** User name to the hung product ids, oldest first, each with its {like, love}. */
    private final Map<String, LinkedHashMap<Integer, int[]>> hangers = new HashMap<>();

    public ApiServer(File folder, int port) throws IOException {
        this.folder = folder;
        brands = read("brands.json");
        for (JsonElement product : read("products.json")) {
            products.put(product.getAsJsonObject().get("id").getAsInt(), product.getAsJsonObject());
        }
        for (JsonElement user : read("users.json")) {
            users.put(user.getAsJsonObject().get("username").getAsString().toLowerCase(), user.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(folder, "data/" + name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pictures/")) {
                File picture = new File(folder, "pictures/" + new File(path).getName());
                if (!picture.isFile()) {
                    send(exchange, 404, "application/json", "{\"message\":\"No such picture\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject answer = answer(path.substring(path.lastIndexOf('/') + 1), form, userOf(exchange));
            String body = answer == null ? "{\"message\":\"Unknown call " + path + "\"}"
                    : answer.toString().replace("\"/pictures/", "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/pictures/");
            send(exchange, answer == null ? 404 : 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Bad request: " + e.getMessage());
            send(exchange, 400, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The user name that the request's cookie token belongs to, or null.
     */
    private String userOf(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        return cookie == null || !cookie.startsWith("cookieToken=") ? null
                : tokens.get(cookie.substring("cookieToken=".length()));
    }

    /**
     * The answer to one call, or null for an unknown call.
     */
    private JsonObject answer(String action, Map<String, String> form, String userName) {
        JsonObject data = new JsonObject();
        switch (action) {
            case "signIn": {
                JsonObject user = findUser(form.get("userName"));
                if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                    return fail("error", "Wrong user name or password.");
                }
                data.add("user", signIn(user));
                return success(data);
            }
            case "forgotPassword": {
                JsonObject user = findUser(form.get("email"));
                if (user == null || !user.get("email").getAsString().equalsIgnoreCase(form.get("email"))) {
                    return fail("error", "No account uses this e-mail.");
                }
                JsonObject answer = success(data);
                answer.getAsJsonArray("messageList").add("A link to reset your password was sent to " + form.get("email") + ".");
                return answer;
            }
            case "getBrand": {
                JsonObject user = new JsonObject();
                user.add("brandList", brands);
                data.add("user", user);
                return success(data);
            }
            case "validEmail":
                return findUser(form.get("email")) != null ? fail("error", "This e-mail is already registered.") : success(data);
            case "validUserName":
                return findUser(form.get("userName")) != null ? fail("error", "This user name is taken.") : success(data);
            case "register": {
                if (findUser(form.get("email")) != null) {
                    return fail("error", "This e-mail is already registered.");
                }
                if (findUser(form.get("userName")) != null) {
                    return fail("error", "This user name is taken.");
                }
                JsonObject user = new JsonObject();
                user.addProperty("username", form.get("userName"));
                user.addProperty("password", form.get("password"));
                user.addProperty("email", form.get("email"));
                user.addProperty("name", form.get("name"));
                user.addProperty("surname", form.get("surname"));
                user.addProperty("gender", Integer.parseInt(form.get("gender")));
                user.addProperty("dateOfBirth", form.get("dateOfBirth"));
                user.add("brandList", numbers(form.get("brandList")));
                user.add("size", numbers(form.get("size")));
                users.put(form.get("userName").toLowerCase(), user);
                data.add("user", signIn(user));
                return success(data);
            }
            case "getProduct":
                data.add("productList", list(new ArrayList<>(products.keySet()), null));
                return success(data);
            case "getProductFromHang":
            case "searchProductFromHang":
            case "addProduct2Hang":
            case "removeProductInHang":
                return userName == null ? fail("signinRequire", "Please sign in first.")
                        : answerHanger(action, form, hangers.computeIfAbsent(userName, k -> new LinkedHashMap<>()), data);
            default:
                return null;
        }
    }

    private JsonObject answerHanger(String action, Map<String, String> form, LinkedHashMap<Integer, int[]> hanger, JsonObject data) {
        switch (action) {
            case "addProduct2Hang": {
                int id = Integer.parseInt(form.get("id"));
                if (!products.containsKey(id)) {
                    return fail("error", "No such product.");
                }
                // Moved to the end, so it is the newest in the lists.
                hanger.remove(id);
                hanger.put(id, new int[]{Integer.parseInt(form.get("like")), Integer.parseInt(form.get("love"))});
                return success(data);
            }
            case "removeProductInHang":
                return hanger.remove(Integer.parseInt(form.get("id"))) == null
                        ? fail("error", "This product is not in your hanger.") : success(data);
            default: {
                int page = Integer.parseInt(form.get("page"));
                List<Integer> ids = new ArrayList<>();
                for (Map.Entry<Integer, int[]> entry : hanger.entrySet()) {
                    boolean match = action.equals("searchProductFromHang")
                            ? products.get(entry.getKey()).get("name").getAsString().toLowerCase().contains(form.get("name").toLowerCase())
                            : matches(form.get("like"), entry.getValue()[0]) && matches(form.get("love"), entry.getValue()[1]);
                    if (match) {
                        ids.add(0, entry.getKey());
                    }
                }
                List<Integer> pageIds = ids.subList(Math.min(ids.size(), page * PAGE_SIZE), Math.min(ids.size(), (page + 1) * PAGE_SIZE));
                data.add("productList", list(pageIds, hanger));
                return success(data);
            }
        }
    }

    /**
     * 1 asks for the reaction, 2 leaves it open.
     */
    private static boolean matches(String asked, int value) {
        return asked.equals("2") || value == Integer.parseInt(asked);
    }

    private JsonArray list(List<Integer> ids, Map<Integer, int[]> hanger) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject product = products.get(id).deepCopy();
            if (hanger != null) {
                product.addProperty("isLike", hanger.get(id)[0]);
                product.addProperty("isLove", hanger.get(id)[1]);
            }
            list.add(product);
        }
        return list;
    }

    /**
     * By user name or e-mail, ignoring case.
     */
    private JsonObject findUser(String nameOrEmail) {
        if (nameOrEmail == null) {
            return null;
        }
        for (JsonObject user : users.values()) {
            if (user.get("username").getAsString().equalsIgnoreCase(nameOrEmail)
                    || user.get("email").getAsString().equalsIgnoreCase(nameOrEmail)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A new cookie token for the user, and the user as the app gets it: with the token, without
     * the password.
     */
    private JsonObject signIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("username").getAsString());
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.addProperty("cookieToken", token);
        return answer;
    }

    private static JsonArray numbers(String commaList) {
        JsonArray numbers = new JsonArray();
        for (String number : commaList.split(",")) {
            if (!number.isEmpty()) {
                numbers.add(Integer.parseInt(number));
            }
        }
        return numbers;
    }

    private static JsonObject success(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", data);
        answer.add("messageList", new JsonArray());
        return answer;
    }

    private static JsonObject fail(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("data", new JsonObject());
        JsonArray messages = new JsonArray();
        messages.add(message);
        answer.add("messageList", messages);
        return answer;
    }
}
