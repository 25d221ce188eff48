// Stand-in for the shop's web service, which can't be had here: the personal pages (avatar and QR code,
// basic info, messages, collections and share records, points), and for Qiniu's storage cloud, which
// takes the app's uploads (the Qiniu SDK uploads to the host that shop.properties names).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

class PersonalHandlers {
    /** Qiniu's upload host and download domain on this server: POST /qiniu uploads, GET /qiniu/KEY downloads. */
    static final String QINIU = "/qiniu";
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final String[] BASIC_INFO = {"sex", "agePart", "workTime", "marriageState"};

    static void register() {
        ShopServer.on("/jch_guide/user/uploadToken.do", PersonalHandlers::uploadToken);
        ShopServer.on("/jch_guide/member/settingHeadPortrait.do", PersonalHandlers::settingHeadPortrait);
        ShopServer.on("/jcho2o/trainPoint/editCleckInfo.do", PersonalHandlers::editBasicInfo);
        ShopServer.on("/jch_guide/member/loadNotReadMessageList.do", PersonalHandlers::messages);
        ShopServer.on("/jch_guide/member/initOrderMessge.do", PersonalHandlers::readOrderMessages);
        ShopServer.on("/jch_guide/goodsFavorites/getGoodsLisForO2OFavrite.do", PersonalHandlers::favorites);
        ShopServer.on("/jcho2o/trainPoint/loadGoodsShareInfo.do", PersonalHandlers::shares);
        ShopServer.on("/jcho2o/trainPoint/loadAllPointDatas.do", PersonalHandlers::points);
        ShopServer.on("/jcho2o/trainPoint/haoToGetPoint.do", PersonalHandlers::pointHelp);
        ShopServer.onRaw(QINIU, PersonalHandlers::qiniu);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /**
     * {"uptoken": ...}: a Qiniu upload token, accessKey:sign:policy with policy the URL-safe Base64 of
     * {"scope": bucket, "deadline": now + seed qiniu.tokenSeconds} and sign its HMAC-SHA1 by the secret key.
     * The app asks with a plain GET, so no member is known here.
     */
    static Object uploadToken(Req req) {
        JsonObject qiniu = store().seed.getAsJsonObject("qiniu");
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", qiniu.get("bucket").getAsString());
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + qiniu.get("tokenSeconds").getAsLong());
        String encoded = base64(policy.toString().getBytes(ShopServer.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("uptoken", qiniu.get("accessKey").getAsString() + ":" + sign(encoded) + ":" + encoded);
        return o;
    }

    /** headPortrait (the avatar) or qrCode: saved to the member; a QR code completes the profile (returnCode 102). */
    static Object settingHeadPortrait(Req req) throws ApiException {
        JsonObject member = req.member();
        String avatar = req.param("headPortrait", "");
        String qrCode = req.param("qrCode", "");
        if (avatar.isEmpty() && qrCode.isEmpty()) {
            throw new ApiException("请上传图片");
        }
        if (!avatar.isEmpty()) {
            member.addProperty("headPortrait", avatar);
            member.addProperty("avatar", avatar);
        }
        if (!qrCode.isEmpty()) {
            member.addProperty("qrCode", qrCode);
            if (!"104".equals(member.get("returnCode").getAsString())) {
                member.addProperty("returnCode", "102");
            }
        }
        req.msg = "更新成功";
        return null;
    }

    /** sex, agePart, workTime, marriageState: all four are needed, and saved to the member. */
    static Object editBasicInfo(Req req) throws ApiException {
        JsonObject member = req.member();
        for (String key : BASIC_INFO) {
            if (req.param(key, "").isEmpty()) {
                throw new ApiException("请完善基本信息");
            }
        }
        for (String key : BASIC_INFO) {
            member.addProperty(key, req.param(key));
        }
        req.msg = "保存成功";
        return null;
    }

    /** pageNo, pageSize: the member's messages (read ones too), newest first, as model.Message. */
    static Object messages(Req req) throws ApiException {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store().list("messages")) {
            if (e.getAsJsonObject().get("memberId").getAsString().equals(String.valueOf(req.memberId()))) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return page(mine, req.intParam("pageNo", 1), req.intParam("pageSize", 20));
    }

    /** orderNo: the member's messages about that order are read. */
    static Object readOrderMessages(Req req) throws ApiException {
        String orderNo = req.param("orderNo", "");
        for (JsonElement e : store().list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!orderNo.isEmpty() && orderNo.equals(m.get("orderNo").getAsString())
                    && m.get("memberId").getAsString().equals(String.valueOf(req.memberId()))) {
                m.addProperty("readFlag", 1);
            }
        }
        return null;
    }

    /**
     * pageNo, pageSize: {"list": the products the member collected, newest first}. Seed and
     * saveGoodsFavorites keep goodsFavorites {id, memberId, goodsId, createTime}; each comes out as
     * its product from the catalogue (seed products) over what the record itself holds, with
     * favoritesId and the time it was collected.
     */
    static Object favorites(Req req) throws ApiException {
        JsonArray list = records("goodsFavorites", req.memberId(), req.intParam("pageNo", 1), req.intParam("pageSize", 20));
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("favoritesId", o.get("id").getAsString());
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * pageNo: the products the member shared (goodsShares {memberId, goodsId, goodsName, createTime},
     * kept by shareGoodsSuccess), newest first, 20 a page, as favorites() gives them.
     */
    static Object shares(Req req) throws ApiException {
        return records("goodsShares", req.memberId(), req.intParam("pageNo", 1), 20);
    }

    private static JsonArray records(String name, long memberId, int pageNo, int pageSize) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store().list(name)) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("memberId").getAsLong() == memberId) {
                JsonObject o = record.deepCopy();
                JsonObject product = store().find("products", "goodsId", record.get("goodsId").getAsString());
                if (product != null) {
                    for (Map.Entry<String, JsonElement> field : product.entrySet()) {
                        if (!field.getKey().equals("createTime")) {
                            o.add(field.getKey(), field.getValue().deepCopy());
                        }
                    }
                }
                found.add(o);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return page(found, pageNo, pageSize);
    }

    /**
     * searchFlag 1 newcomer, 2 training, 3 daily: model.IntegralListResponse, the member's points and
     * that group's tasks (seed pointTasks) as model.IntegralModel, done or not from the member's data:
     * rule "profile" (basic info all set), "qrCode" (a QR code uploaded), "sign", "search", "share"
     * (today's count against the seed's dailyTask targets), else the seed's doneBy member ids.
     */
    static Object points(Req req) throws ApiException {
        JsonObject member = req.member();
        String flag = req.param("searchFlag", "1");
        JsonObject rules = store().seed.getAsJsonObject("dailyTask");
        JsonArray tasks = new JsonArray();
        for (JsonElement e : store().list("pointTasks")) {
            JsonObject task = e.getAsJsonObject();
            if (!task.get("searchFlag").getAsString().equals(flag)) {
                continue;
            }
            String rule = task.has("rule") ? task.get("rule").getAsString() : "";
            boolean done;
            JsonObject o = new JsonObject();
            if (rule.equals("profile")) {
                done = true;
                for (String key : BASIC_INFO) {
                    done &= !member.get(key).getAsString().isEmpty();
                }
            } else if (rule.equals("qrCode")) {
                done = !member.get("qrCode").getAsString().isEmpty() || "104".equals(member.get("returnCode").getAsString());
            } else if (rule.equals("sign")) {
                done = store().dailyCount(req.memberId(), "sign") > 0;
            } else if (rule.equals("search") || rule.equals("share")) {
                int target = rules.get(rule + "Target").getAsInt();
                int count = Math.min(store().dailyCount(req.memberId(), rule), target);
                done = count >= target;
                o.addProperty("tastProcess", count + "/" + target);
            } else {
                done = task.getAsJsonArray("doneBy").contains(member.get("userId"));
            }
            o.addProperty("pointTypeDesc", task.get("pointTypeDesc").getAsString());
            o.addProperty("pointNumber", task.get("pointNumber").getAsString());
            o.addProperty("completeFlag", done ? "1" : "0");
            o.addProperty("memberId", req.memberId());
            tasks.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("allPoints", member.has("points") ? member.get("points").getAsInt() : 0);
        o.add("trainPointResults", tasks);
        return o;
    }

    /** The lines of the points help page (seed pointHelp). */
    static Object pointHelp(Req req) {
        return store().list("pointHelp").deepCopy();
    }

    private static JsonArray page(List<JsonObject> items, int pageNo, int pageSize) {
        JsonArray a = new JsonArray();
        for (JsonObject item : Store.slice(items, pageNo, pageSize)) {
            a.add(item.deepCopy());
        }
        return a;
    }

    /**
     * Qiniu's form upload (multipart token, key, crc32, file): the token must carry this server's
     * sign, the bucket and a deadline not past, the crc32 must match; the file is kept under its key
     * (seed qiniuFiles, Base64). Answers as Qiniu does: 200 {"hash", "key"}, else 4xx {"error"}.
     * GET /qiniu/KEY gives a kept file back.
     */
    static void qiniu(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (store()) {
                JsonObject files = store().seed.getAsJsonObject("qiniuFiles");
                if (ex.getRequestMethod().equals("GET")) {
                    String key = ex.getRequestURI().getPath().substring(QINIU.length() + 1);
                    JsonElement file = files.get(key);
                    send(ex, file == null ? 404 : 200, "image/jpeg",
                            file == null ? new byte[0] : Base64.getDecoder().decode(file.getAsString()));
                    return;
                }
                Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                String error = checkUpToken(text(form.get("token")));
                int status = 401;
                byte[] file = form.get("file");
                String key = text(form.get("key"));
                if (error == null && (file == null || key.isEmpty())) {
                    error = "file or key is empty";
                    status = 400;
                }
                if (error == null && form.containsKey("crc32")) {
                    CRC32 crc = new CRC32();
                    crc.update(file);
                    if (!String.valueOf(crc.getValue()).equals(text(form.get("crc32")))) {
                        error = "crc32 not match";
                        status = 406;
                    }
                }
                JsonObject answer = new JsonObject();
                if (error != null) {
                    answer.addProperty("error", error);
                    System.out.println("[shopserver] qiniu upload refused: " + error);
                    send(ex, status, "application/json", answer.toString().getBytes(ShopServer.UTF_8));
                    return;
                }
                files.addProperty(key, Base64.getEncoder().encodeToString(file));
                answer.addProperty("hash", Store.md5(new String(file, LATIN_1)));
                answer.addProperty("key", key);
                System.out.println("[shopserver] qiniu upload " + key + " (" + file.length + " bytes)");
                send(ex, 200, "application/json", answer.toString().getBytes(ShopServer.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(ShopServer.UTF_8));
        }
    }

    /** Why the upload token is refused, or null when it is good. */
    private static String checkUpToken(String token) {
        String[] parts = token.split(":");
        JsonObject qiniu = store().seed.getAsJsonObject("qiniu");
        if (parts.length != 3 || !parts[0].equals(qiniu.get("accessKey").getAsString()) || !parts[1].equals(sign(parts[2]))) {
            return "bad token";
        }
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), ShopServer.UTF_8))
                .getAsJsonObject();
        if (!policy.get("scope").getAsString().split(":")[0].equals(qiniu.get("bucket").getAsString())) {
            return "incorrect region, please use the bucket's region";
        }
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return "token out of date";
        }
        return null;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            String secret = store().seed.getAsJsonObject("qiniu").get("secretKey").getAsString();
            mac.init(new SecretKeySpec(secret.getBytes(ShopServer.UTF_8), "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(ShopServer.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, ShopServer.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> form = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        // Latin-1 keeps one char per byte, so the parts' bytes come back unchanged.
        String text = new String(body, LATIN_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.put(field, value.getBytes(LATIN_1));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
