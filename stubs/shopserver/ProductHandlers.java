// Stand-in for the shop's web service, which can't be had here: the home feed, panic buying, product
// detail, favourites, reservations ("提单") and shares, with the product images and videos.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

/**
 * Seed lists (seed-products.json): products (model.Product fields), categories (model.FilterItem),
 * banners and panicSlots (model.PromotionItem, with the goodsIds they list; a slot's times are
 * minutes from the server's start), activityEnter, trainHomeEntry, lotteryActivity. Kept here:
 * goodsFavorites {id, memberId, goodsId, createTime}, appointments (the fields
 * insertOrderAppointment.do takes, with id, createTime and state 2 = reserved, 3 = cancelled) and
 * goodsShares.
 */
class ProductHandlers {
    static final int STATE_RESERVED = 2;
    static final int STATE_CANCELLED = 3;
    /** Record keys that stay on the server. */
    private static final List<String> PRIVATE_KEYS = Arrays.asList("goodsIds", "startInMinutes", "endInMinutes",
            "sellStartInMinutes", "sellMinutes");

    /** The store whose slot and sale times were last fixed, and when (the server's start). */
    private static Store timedStore;
    private static long startTime;

    static void register() {
        ShopServer.on("/jch_guide/goodsIndex/getMarketPromptList.do", ProductHandlers::banners);
        ShopServer.on("/jch_guide/goodsIndex/getCateList.do", ProductHandlers::categories);
        ShopServer.on("/jch_guide/goodsIndex/getDailyRushBuyGoodsV2.do", ProductHandlers::dailyPanicBuying);
        ShopServer.on("/jch_guide/goodsIndex/getDailyRushBuyActivityList.do", ProductHandlers::panicSlots);
        ShopServer.on("/jch_guide/goodsIndex/getGoodsListByActiveId.do", ProductHandlers::goodsOfActivity);
        ShopServer.on("/jch_guide/goodsIndex/getTodayNewSellGoods.do", ProductHandlers::todayNew);
        ShopServer.on("/jch_guide/activityEnter/getActivityEnterEntity.do", ProductHandlers::activityEnter);
        ShopServer.on("/jch_guide/train/getTrainHomeImgUrl.do", ProductHandlers::trainHomeEntry);
        ShopServer.on("/jch_guide/trainPoint/getPointActiveTimeEntity.do", ProductHandlers::lottery);
        ShopServer.on("/jch_guide/goodsIndex/getGoodsInfoById.do", ProductHandlers::productDetail);
        ShopServer.on("/jch_guide/goodsFavorites/saveGoodsFavorites.do", ProductHandlers::collect);
        ShopServer.on("/jch_guide/goodsFavorites/deleteFavoritesGoodsById.do", ProductHandlers::uncollect);
        ShopServer.on("/jch_guide/personCenter/orderappoint/getUserGidAppointmentCount.do",
                ProductHandlers::appointmentCount);
        ShopServer.on("/jch_guide/personCenter/orderappoint/insertOrderAppointment.do", ProductHandlers::reserve);
        ShopServer.on("/jch_guide/goodsIndex/shareGoodsSuccess.do", ProductHandlers::shareSuccess);
        ShopServer.onFiles("img/", ProductHandlers::image);
        ShopServer.onFiles("video/", ProductHandlers::video);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /** Turns the seed's minutes from the start into times, once per loaded store. */
    static void fixTimes() {
        if (timedStore == store()) {
            return;
        }
        timedStore = store();
        startTime = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        for (JsonElement e : store().list("panicSlots")) {
            JsonObject slot = e.getAsJsonObject();
            long startIn = slot.get("startInMinutes").getAsLong();
            long start = startTime + startIn * 60000;
            // A slot of later today stays today, whatever the hour the server starts.
            if (startIn > 0 && startIn < 1440 && start >= midnight.getTimeInMillis()) {
                start = startTime + (midnight.getTimeInMillis() - startTime) / 2;
            }
            slot.addProperty("startTime", start);
            slot.addProperty("endTime", start + (slot.get("endInMinutes").getAsLong() - startIn) * 60000);
        }
        for (JsonElement e : store().list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("sellStartInMinutes")) {
                long start = startTime + p.get("sellStartInMinutes").getAsLong() * 60000;
                p.addProperty("sellStartTime", String.valueOf(start));
                p.addProperty("sellEndTime", start + p.get("sellMinutes").getAsLong() * 60000);
            }
        }
    }

    private static JsonObject publicCopy(JsonObject record) {
        JsonObject o = record.deepCopy();
        for (String key : PRIVATE_KEYS) {
            o.remove(key);
        }
        return o;
    }

    private static JsonObject product(String goodsId) throws ApiException {
        JsonObject p = store().find("products", "goodsId", goodsId);
        if (p == null) {
            throw new ApiException("商品不存在");
        }
        return p;
    }

    private static JsonObject favourite(long userId, String goodsId) {
        for (JsonElement e : store().list("goodsFavorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("memberId").getAsLong() == userId && f.get("goodsId").getAsString().equals(goodsId)) {
                return f;
            }
        }
        return null;
    }

    /** The product as the member sees it now: the server's time and the member's favourite id. */
    static JsonObject productView(JsonObject record, long userId) {
        fixTimes();
        JsonObject o = publicCopy(record);
        o.addProperty("serverTime", String.valueOf(System.currentTimeMillis()));
        JsonObject f = favourite(userId, record.get("goodsId").getAsString());
        if (f != null) {
            o.addProperty("favoritesId", f.get("id").getAsString());
        }
        return o;
    }

    /** One page (pageNo from 1) of the products, as the member sees them. */
    private static JsonArray page(List<JsonObject> products, Req req) throws ApiException {
        long userId = req.memberId();
        int pageNo = Math.max(1, req.intParam("pageNo", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 20));
        JsonArray a = new JsonArray();
        for (JsonObject p : Store.slice(products, pageNo, pageSize)) {
            a.add(productView(p, userId));
        }
        return a;
    }

    private static List<JsonObject> products(JsonArray goodsIds) throws ApiException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : goodsIds) {
            list.add(product(id.getAsString()));
        }
        return list;
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject p) -> p.get("shelvesTime").getAsString()).reversed();
    }

    /** Banners by their sort. */
    static Object banners(Req req) throws ApiException {
        req.member();
        List<JsonObject> banners = new ArrayList<>();
        for (JsonElement e : store().list("banners")) {
            banners.add(e.getAsJsonObject());
        }
        banners.sort(Comparator.comparingInt(b -> b.get("sort").getAsInt()));
        JsonArray a = new JsonArray();
        for (JsonObject b : banners) {
            a.add(publicCopy(b));
        }
        return a;
    }

    static Object categories(Req req) throws ApiException {
        req.member();
        JsonObject o = new JsonObject();
        o.add("cateList", store().list("categories").deepCopy());
        return o;
    }

    /** The slots whose sale has not ended, by start time; a sale that has ended is no longer listed. */
    private static List<JsonObject> openSlots() {
        fixTimes();
        long now = System.currentTimeMillis();
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement e : store().list("panicSlots")) {
            JsonObject slot = e.getAsJsonObject();
            if (slot.get("endTime").getAsLong() > now) {
                slots.add(slot);
            }
        }
        slots.sort(Comparator.comparingLong(s -> s.get("startTime").getAsLong()));
        return slots;
    }

    /** model.PromotionItem of each open slot, with the server's time. */
    static Object panicSlots(Req req) throws ApiException {
        req.member();
        JsonArray a = new JsonArray();
        for (JsonObject slot : openSlots()) {
            JsonObject o = publicCopy(slot);
            o.addProperty("serverTime", System.currentTimeMillis());
            a.add(o);
        }
        return a;
    }

    /** model.PanicBuyingItem: the first open slot (on sale now, else the next) with its goods. */
    static Object dailyPanicBuying(Req req) throws ApiException {
        long userId = req.memberId();
        JsonObject o = new JsonObject();
        List<JsonObject> slots = openSlots();
        if (slots.isEmpty()) {
            return o;
        }
        JsonObject slot = slots.get(0);
        o.addProperty("buyStartTime", slot.get("startTime").getAsLong());
        o.addProperty("buyEndTime", slot.get("endTime").getAsLong());
        o.addProperty("serverTime", System.currentTimeMillis());
        JsonArray goods = new JsonArray();
        for (JsonObject p : products(slot.getAsJsonArray("goodsIds"))) {
            goods.add(productView(p, userId));
        }
        o.add("goodsList", goods);
        return o;
    }

    /** {"retData": page} of a banner's or a slot's goods; sortNewFlag 1 puts the newest first. */
    static Object goodsOfActivity(Req req) throws ApiException {
        String activeId = req.param("activeId");
        JsonObject activity = store().find("banners", "activeId", activeId);
        if (activity == null) {
            activity = store().find("panicSlots", "activeId", activeId);
        }
        if (activity == null) {
            throw new ApiException("活动不存在");
        }
        List<JsonObject> goods = products(activity.getAsJsonArray("goodsIds"));
        if ("1".equals(req.param("sortNewFlag"))) {
            goods.sort(newestFirst());
        }
        JsonObject o = new JsonObject();
        o.add("retData", page(goods, req));
        return o;
    }

    /** {"goodsList": page} of the products on shelf, the newest first. */
    static Object todayNew(Req req) throws ApiException {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : store().list("products")) {
            if (e.getAsJsonObject().get("onShelf").getAsInt() == 1) {
                goods.add(e.getAsJsonObject());
            }
        }
        goods.sort(newestFirst());
        JsonObject o = new JsonObject();
        o.add("goodsList", page(goods, req));
        return o;
    }

    static Object activityEnter(Req req) throws ApiException {
        req.member();
        return store().seed.getAsJsonObject("activityEnter").deepCopy();
    }

    static Object trainHomeEntry(Req req) throws ApiException {
        req.member();
        return store().seed.getAsJsonObject("trainHomeEntry").deepCopy();
    }

    /** model.LotteryResp: isShow while the lottery activity runs. */
    static Object lottery(Req req) throws ApiException {
        req.member();
        JsonObject activity = store().seed.getAsJsonObject("lotteryActivity");
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("isShow", activity.get("startTime").getAsLong() <= now && now < activity.get("endTime").getAsLong());
        return o;
    }

    /** gId: the product with its detail properties also as detailJson, which the app keeps as text. */
    static Object productDetail(Req req) throws ApiException {
        JsonObject o = productView(product(req.param("gId")), req.memberId());
        o.add("detailJson", o.has("detailJson2") ? o.get("detailJson2").deepCopy() : new JsonArray());
        return o;
    }

    static Object collect(Req req) throws ApiException {
        long userId = req.memberId();
        String goodsId = req.param("goodsId", "");
        product(goodsId);
        if (favourite(userId, goodsId) != null) {
            throw new ApiException("您已收藏过该商品");
        }
        JsonArray favourites = store().list("goodsFavorites");
        long id = 1;
        for (JsonElement e : favourites) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("memberId", userId);
        f.addProperty("goodsId", Long.parseLong(goodsId));
        f.addProperty("createTime", System.currentTimeMillis());
        favourites.add(f);
        req.msg = "收藏成功";
        return null;
    }

    static Object uncollect(Req req) throws ApiException {
        JsonObject f = favourite(req.memberId(), req.param("goodsId", ""));
        if (f == null) {
            throw new ApiException("您未收藏该商品");
        }
        store().list("goodsFavorites").remove(f);
        req.msg = "已取消收藏";
        return null;
    }

    private static int appointments(String memberId, String goodsId) {
        int n = 0;
        for (JsonElement e : store().list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("memberId").getAsString().equals(memberId) && a.get("goodsId").getAsString().equals(goodsId)
                    && a.get("state").getAsInt() != STATE_CANCELLED) {
                n++;
            }
        }
        return n;
    }

    /** {"appointCount": n}: the member's reservations of the product that were not cancelled. */
    static Object appointmentCount(Req req) throws ApiException {
        JsonObject o = new JsonObject();
        o.addProperty("appointCount", appointments(String.valueOf(req.memberId()), req.param("goodsId", "")));
        return o;
    }

    /** Reserves an on-shelf product in stock for the signed-in member. */
    static Object reserve(Req req) throws ApiException {
        JsonObject member = req.member();
        JsonObject p = product(req.param("goodsId", ""));
        if (p.get("onShelf").getAsInt() != 1) {
            throw new ApiException("商品已下架");
        }
        if (p.get("availableNum").getAsInt() <= 0) {
            throw new ApiException("商品已售罄");
        }
        JsonArray list = store().list("appointments");
        long id = 1;
        for (JsonElement e : list) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(id));
        a.addProperty("memberId", member.get("memberId").getAsString());
        a.addProperty("mid", member.get("mid").getAsLong());
        a.add("goodsId", p.get("goodsId"));
        a.add("goodsCode", p.get("goodsCode"));
        for (String key : new String[]{"goodsName", "goodsUrl", "contactInfo", "source", "type", "oldBarCode",
                "lightListStr"}) {
            if (req.param(key) != null) {
                a.addProperty(key, req.param(key));
            }
        }
        a.addProperty("momey", Double.parseDouble(req.param("momey", "0")));
        a.addProperty("goodsAmount", req.intParam("goodsAmount", 1));
        a.addProperty("state", STATE_RESERVED);
        a.addProperty("createTime", System.currentTimeMillis());
        list.add(a);
        req.msg = "提单成功";
        return null;
    }

    /** A product shared to WeChat's timeline: recorded, and counted for today's share task. */
    static Object shareSuccess(Req req) throws ApiException {
        long userId = req.memberId();
        JsonObject p = product(req.param("goodsId", ""));
        JsonObject s = new JsonObject();
        s.addProperty("memberId", userId);
        s.add("goodsId", p.get("goodsId"));
        s.add("goodsName", p.get("goodsName"));
        s.addProperty("shareFlag", req.intParam("shareFlag", 0));
        s.addProperty("createTime", System.currentTimeMillis());
        store().list("goodsShares").add(s);
        store().countDaily(userId, "share");
        return null;
    }

    /** img/<n>.png: a small picture of a jewel on a colour of its own. */
    static byte[] image(String name) {
        if (!name.matches("\\d{1,9}\\.png")) {
            return null;
        }
        int n = Integer.parseInt(name.substring(0, name.length() - 4));
        // 900 to 999 are banners, wide; the rest are product pictures, 5:6.
        int w = n >= 900 && n < 1000 ? 424 : 200;
        BufferedImage img = new BufferedImage(w, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((n * 0.137f) % 1f, 0.25f, 0.95f));
        g.fillRect(0, 0, w, 240);
        g.setColor(new Color(0xD4A017));
        int r = 50 + n % 30;
        int x = w / 2;
        g.fillOval(x - r, 120 - r, 2 * r, 2 * r);
        g.setColor(Color.getHSBColor((n * 0.137f) % 1f, 0.25f, 0.95f));
        g.fillOval(x - r + 14, 120 - r + 14, 2 * r - 28, 2 * r - 28);
        g.setColor(Color.getHSBColor((n * 0.311f) % 1f, 0.6f, 0.9f));
        g.fillOval(x - 12, 120 - r - 14, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /** video/<n>.mp4: an MP4 file type box and 256 KB of media data, enough to show download progress. */
    static byte[] video(String name) {
        if (!name.matches("\\d{1,9}\\.mp4")) {
            return null;
        }
        byte[] bytes = new byte[256 * 1024];
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4',
                '1'};
        System.arraycopy(head, 0, bytes, 0, head.length);
        int size = bytes.length - head.length;
        byte[] mdat = {(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'm', 'd', 'a', 't'};
        System.arraycopy(mdat, 0, bytes, head.length, mdat.length);
        return bytes;
    }
}
