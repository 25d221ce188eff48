// Stand-in for the shop's web service, which can't be had here: its in-memory data, loaded from seed.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The seed's tree, changed in place by the handlers (the server calls them one at a time). Lists
 * are the seed's arrays by name: members, messages, trainStages, trainCourses, trainLessons...
 * Their objects use the field names of the app's model classes; the keys in PRIVATE_KEYS stay on
 * the server.
 */
class Store {
    static final String SEED = "stubs/shopserver/seed.json";
    private static final Set<String> PRIVATE_KEYS = new HashSet<>(Arrays.asList("phone", "password",
            "points", "currentStageId"));

    final JsonObject seed;
    final JsonObject appVersion;
    /** userId -> plain token, issued at the member's first login. */
    final Map<Long, String> tokens = new HashMap<>();
    /** phone -> the last captcha sent to it. */
    final Map<String, String> captchas = new HashMap<>();
    /** "userId/yyyyMMdd/task" -> how often the task was done that day. */
    private final Map<String, Integer> daily = new HashMap<>();

    private Store(JsonObject seed) {
        this.seed = seed;
        this.appVersion = seed.getAsJsonObject("appVersion");
    }

    /**
     * seed.json, then each seed-*.json beside it (one per part of the shop, by name), its keys
     * added; a list that an earlier file holds too gets the part's items appended.
     */
    static Store load() throws IOException {
        JsonObject seed = read(Paths.get(SEED));
        List<Path> parts = new ArrayList<>();
        try (DirectoryStream<Path> found = Files.newDirectoryStream(Paths.get(SEED).getParent(), "seed-*.json")) {
            found.forEach(parts::add);
        }
        Collections.sort(parts);
        for (Path part : parts) {
            for (Map.Entry<String, JsonElement> e : read(part).entrySet()) {
                JsonElement earlier = seed.get(e.getKey());
                if (earlier != null && earlier.isJsonArray() && e.getValue().isJsonArray()) {
                    earlier.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                } else {
                    seed.add(e.getKey(), e.getValue());
                }
            }
        }
        return new Store(seed);
    }

    private static JsonObject read(Path path) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(path), ShopServer.UTF_8)) {
            // Gson's parser is lenient, so a seed may start with a // comment.
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Page pageNo (1-based) of pageSize items; empty past the end. */
    static <T> List<T> slice(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    JsonArray list(String name) {
        JsonArray a = seed.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            seed.add(name, a);
        }
        return a;
    }

    String str(String name) {
        return seed.get(name).getAsString();
    }

    /** The first object of the list whose key has this value (compared as text), or null. */
    JsonObject find(String list, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(list)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject memberByPhone(String phone) {
        return find("members", "phone", phone);
    }

    JsonObject memberById(Object userId) {
        return find("members", "userId", userId);
    }

    JsonObject memberByName(String memberName) {
        return find("members", "memberName", memberName);
    }

    /** The member as model.User reads it, with the current unread message count. */
    JsonObject publicView(JsonObject member) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : member.entrySet()) {
            if (!PRIVATE_KEYS.contains(e.getKey())) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        o.addProperty("messageCounts", unreadCount(member.get("userId").getAsLong()));
        return o;
    }

    /**
     * What login.do answers: the member with a token that User.getToken() turns back, i.e.
     * AES/ECB/PKCS5Padding of the plain token, key = first 16 hex digits of md5(userId + ctime),
     * in Base64.
     */
    JsonObject loginData(JsonObject member) {
        long userId = member.get("userId").getAsLong();
        String token = tokens.get(userId);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(userId, token);
        }
        JsonObject o = publicView(member);
        String ctime = member.has("ctime") ? member.get("ctime").getAsString() : "null";
        o.addProperty("ctime", ctime);
        o.addProperty("token", encrypt(token, md5(userId + ctime).substring(0, 16)));
        return o;
    }

    int unreadCount(long userId) {
        int n = 0;
        for (JsonElement e : list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (String.valueOf(userId).equals(m.get("memberId").getAsString())
                    && (!m.has("readFlag") || m.get("readFlag").getAsInt() != 1)) {
                n++;
            }
        }
        return n;
    }

    /** How often the member did the task today. */
    int dailyCount(long userId, String task) {
        Integer n = daily.get(dailyKey(userId, task));
        return n == null ? 0 : n;
    }

    /** Counts one more of today's task and returns the new count. */
    int countDaily(long userId, String task) {
        int n = dailyCount(userId, task) + 1;
        daily.put(dailyKey(userId, task), n);
        return n;
    }

    private static String dailyKey(long userId, String task) {
        return userId + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + task;
    }

    /** The seed's "files" entry of that name as bytes, else a lesson's audio (TrainHandlers), or null. */
    byte[] file(String name) {
        JsonObject files = seed.getAsJsonObject("files");
        if (files == null || !files.has(name)) {
            return TrainHandlers.lessonAudio(name);
        }
        return files.get(name).getAsString().getBytes(ShopServer.UTF_8);
    }

    /** MD5 of the UTF-8 text as 32 lower-case hex digits, as the app's MD5HashUtil.hashCode. */
    static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(ShopServer.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The counterpart of the app's MD5HashUtil.decrypt (AES/ECB/PKCS5Padding, Base64). */
    static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(ShopServer.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(ShopServer.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
