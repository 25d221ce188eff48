// Stand-in for the shop's web service, which can't be had here: product search, filter conditions, category and self-operated lists.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

/**
 * Searches and filters the catalogue (store list "products", objects with model.Product's field
 * names; seed-search.json adds its own). A filter's text
 * fields may hold several values joined by commas: a product matches when any of them does.
 * The filter keys map to the product's fields: cateName, style, shape to first/second/third
 * CategoryName, inset to inlay, goodsAmount 1 to availableNum > 0, marketPriceDown/Up to
 * marketPrice. Search conditions ("searchConditions") are model.SearchCondition objects.
 */
class SearchHandlers {
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    static void register() {
        ShopServer.on("/jch_guide/findGoods/findGoodsByKey.do", SearchHandlers::findGoodsByKey);
        ShopServer.on("/jch_guide/goodsIndex/getGoods4Index.do", SearchHandlers::goods4Index);
        ShopServer.on("/jch_guide/goodsIndex/getGoodsByCategory.do", SearchHandlers::goodsByCategory);
        ShopServer.on("/jch_guide/findGoods/getFindGoodsSearchTermsV2.do", SearchHandlers::searchTerms);
        ShopServer.on("/jch_guide/goodsIndex/getFindGoodsSearchTermsV2.do", SearchHandlers::searchTerms);
        ShopServer.on("/jch_guide/self/goodsClassNew/getAllGoodsClassByGoodsShopIdList.do", SearchHandlers::selfClasses);
        ShopServer.on("/jch_guide/self/goodsCommonNew/getGoodsCommonList.do", SearchHandlers::selfGoods);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /** The catalogue, with the sale times set. */
    static JsonArray catalogue() {
        ProductHandlers.fixTimes();
        return store().list("products");
    }

    /**
     * pageNo, pageSize, searchType, searchPoint, and either searchKey (a keyword; none lists every
     * product) or condtionJson (a JSON object of filter keys); sortNewFlag, sortInStoreFlag,
     * sortPriceFlag. Answers {list, counts, cateList, resultCate}: cateList names the categories of
     * the matches (the filter drawer asks for their conditions), resultCate holds the conditions of
     * the matches' styles, the most frequent first. Counts the member's daily search on the first
     * page.
     */
    static Object findGoodsByKey(Req req) throws ApiException {
        long userId = req.memberId();
        Map<String, String> filter = new LinkedHashMap<>();
        String conditions = req.param("condtionJson");
        if (conditions != null && !conditions.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(conditions).getAsJsonObject().entrySet()) {
                filter.put(e.getKey(), e.getValue().getAsString());
            }
        }
        List<JsonObject> matches = select(filter, req.param("searchKey", ""));
        sort(matches, req);
        int pageNo = Math.max(1, req.intParam("pageNo", 1));
        if (pageNo == 1) {
            store().countDaily(userId, "search");
        }

        Map<String, Integer> styles = new LinkedHashMap<>();
        Set<String> categories = new LinkedHashSet<>();
        for (JsonObject p : matches) {
            String key = text(p, "firstCategoryName") + "\n" + text(p, "secondCategoryName");
            styles.put(key, styles.containsKey(key) ? styles.get(key) + 1 : 1);
            categories.add(text(p, "firstCategoryName"));
        }
        JsonArray cateList = new JsonArray();
        for (String category : categories) {
            JsonObject cate = new JsonObject();
            cate.addProperty("cateName", category);
            cateList.add(cate);
        }
        List<Map.Entry<String, Integer>> byCount = new ArrayList<>(styles.entrySet());
        byCount.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray resultCate = new JsonArray();
        for (Map.Entry<String, Integer> e : byCount) {
            String[] names = e.getKey().split("\n", -1);
            for (JsonElement c : store().list("searchConditions")) {
                JsonObject condition = c.getAsJsonObject();
                if (names[0].equals(text(condition, "cateName")) && names[1].equals(text(condition, "style"))) {
                    resultCate.add(condition.deepCopy());
                }
            }
        }

        JsonObject o = new JsonObject();
        o.add("list", page(matches, pageNo, req.intParam("pageSize", 20)));
        o.addProperty("counts", matches.size());
        o.addProperty("cateList", cateList.toString());
        o.add("resultCate", resultCate);
        return o;
    }

    /** The home filter list: the filter keys as form fields; a bare array of products. */
    static Object goods4Index(Req req) throws ApiException {
        req.member();
        Map<String, String> filter = new LinkedHashMap<>();
        for (String key : new String[]{"cateName", "style", "shape", "size", "color", "inset", "seed",
                "goodsAmount", "marketPriceDown", "marketPriceUp"}) {
            if (req.param(key) != null) {
                filter.put(key, req.param(key));
            }
        }
        List<JsonObject> matches = select(filter, "");
        sort(matches, req);
        return page(matches, req.intParam("pageNo", 1), req.intParam("pageSize", 20));
    }

    /** first/second/thirdCategoryName (the text "null" when unset); a bare array of products. */
    static Object goodsByCategory(Req req) throws ApiException {
        req.member();
        Map<String, String> filter = new LinkedHashMap<>();
        filter.put("cateName", req.param("firstCategoryName"));
        filter.put("style", req.param("secondCategoryName"));
        filter.put("shape", req.param("thirdCategoryName"));
        if (req.intParam("sortInStoreFlag", 0) > 0) {
            filter.put("goodsAmount", "1");
        }
        List<JsonObject> matches = select(filter, "");
        sort(matches, req);
        return page(matches, req.intParam("pageNo", 1), req.intParam("pageSize", 20));
    }

    /**
     * The filter page's conditions: all of them, or with cataNameJson (category names joined by
     * commas) those of the named categories.
     */
    static Object searchTerms(Req req) {
        Set<String> names = new HashSet<>();
        String cataNames = req.param("cataNameJson", "");
        for (String name : cataNames.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : store().list("searchConditions")) {
            JsonObject c = e.getAsJsonObject();
            if (names.isEmpty() || names.contains(text(c, "cateName"))) {
                a.add(c.deepCopy());
            }
        }
        return a;
    }

    /** The self-operated goods classes, each with its subClass list (gcId, gcName). */
    static Object selfClasses(Req req) throws ApiException {
        req.member();
        JsonArray a = new JsonArray();
        for (JsonElement e : store().list("selfGoodsClasses")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("gcId", c.get("gcId"));
            o.add("gcName", c.get("gcName"));
            JsonArray subs = new JsonArray();
            for (JsonElement s : c.getAsJsonArray("subClass")) {
                JsonObject sub = new JsonObject();
                sub.add("gcId", s.getAsJsonObject().get("gcId"));
                sub.add("gcName", s.getAsJsonObject().get("gcName"));
                subs.add(sub);
            }
            o.add("subClass", subs);
            a.add(o);
        }
        return a;
    }

    /**
     * gcIdSecond, pageIndex, pageSize: the self-operated products (goodType 2) of that sub class,
     * whose categories the class names, in the self goods' own field names: {list: [...]}.
     */
    static Object selfGoods(Req req) throws ApiException {
        req.member();
        JsonObject subClass = null;
        for (JsonElement e : store().list("selfGoodsClasses")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subClass")) {
                if (text(s.getAsJsonObject(), "gcId").equals(req.param("gcIdSecond"))) {
                    subClass = s.getAsJsonObject();
                }
            }
        }
        List<JsonObject> goods = new ArrayList<>();
        if (subClass != null) {
            Map<String, String> filter = new LinkedHashMap<>();
            filter.put("cateName", text(subClass, "firstCategoryName"));
            filter.put("style", text(subClass, "secondCategoryName"));
            for (JsonObject p : select(filter, "")) {
                if ("2".equals(text(p, "goodType"))) {
                    goods.add(p);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : page(goods, req.intParam("pageIndex", 1), req.intParam("pageSize", 20))) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("goodsId", p.get("goodsId"));
            o.add("goodsName", p.get("goodsName"));
            o.add("goodsMarketprice", p.get("marketPrice"));
            o.addProperty("goodsImage", text(p, "imgUrl"));
            o.addProperty("goodsState", p.has("onShelf") ? p.get("onShelf").getAsInt() : 1);
            o.addProperty("goodsStorage", p.has("availableNum") ? p.get("availableNum").getAsInt() : 0);
            o.addProperty("empCommision", p.has("empCommision") ? p.get("empCommision").getAsDouble() : 0);
            o.addProperty("empCommisionYuan", text(p, "empCommisionYuan"));
            o.addProperty("isCanBuy", p.has("isCanBuy") ? p.get("isCanBuy").getAsInt() : 0);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * The products on shelf that match every filter key that has a value, and every word of the
     * keyword (in the name, bar code or category names).
     */
    static List<JsonObject> select(Map<String, String> filter, String keyword) {
        double down = number(filter.get("marketPriceDown"), 0);
        double up = number(filter.get("marketPriceUp"), Double.MAX_VALUE);
        boolean inStock = number(filter.get("goodsAmount"), 0) > 0;
        String[] words = keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : catalogue()) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("onShelf") && p.get("onShelf").getAsInt() != 1) {
                continue;
            }
            double price = p.has("marketPrice") ? p.get("marketPrice").getAsDouble() : 0;
            boolean ok = price >= down && price <= up
                    && (!inStock || (p.has("availableNum") && p.get("availableNum").getAsInt() > 0))
                    && matches(filter.get("cateName"), text(p, "firstCategoryName"))
                    && matches(filter.get("style"), text(p, "secondCategoryName"))
                    && matches(filter.get("shape"), text(p, "thirdCategoryName"))
                    && matches(filter.get("color"), text(p, "color"))
                    && matches(filter.get("seed"), text(p, "seed"))
                    && matches(filter.get("inset"), text(p, "inlay"))
                    && matchesSize(filter.get("size"), text(p, "size"));
            String haystack = (text(p, "goodsName") + "\n" + text(p, "goodsCode") + "\n" + text(p, "firstCategoryName")
                    + "\n" + text(p, "secondCategoryName") + "\n" + text(p, "thirdCategoryName")).toLowerCase(Locale.ROOT);
            for (String word : words) {
                ok &= haystack.contains(word);
            }
            if (ok) {
                matches.add(p);
            }
        }
        return matches;
    }

    /** sortInStoreFlag > 0: in stock first; sortPriceFlag 1 cheapest first, 2 dearest first; sortNewFlag > 0 newest first. */
    private static void sort(List<JsonObject> products, Req req) {
        Comparator<JsonObject> order = (a, b) -> 0;
        if (req.intParam("sortInStoreFlag", 0) > 0) {
            order = order.thenComparing(p -> p.has("availableNum") && p.get("availableNum").getAsInt() > 0 ? 0 : 1);
        }
        int priceFlag = req.intParam("sortPriceFlag", 0);
        if (priceFlag == 1 || priceFlag == 2) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> p.get("marketPrice").getAsDouble());
            order = order.thenComparing(priceFlag == 1 ? byPrice : byPrice.reversed());
        }
        if (req.intParam("sortNewFlag", 0) > 0) {
            order = order.thenComparing(Comparator.comparing((JsonObject p) -> text(p, "shelvesTime")).reversed());
        }
        products.sort(order);
    }

    private static JsonArray page(List<JsonObject> products, int pageNo, int pageSize) {
        JsonArray a = new JsonArray();
        for (JsonObject product : Store.slice(products, Math.max(1, pageNo), pageSize)) {
            JsonObject p = product.deepCopy();
            p.remove("sellStartInMinutes");
            p.remove("sellMinutes");
            a.add(p);
        }
        return a;
    }

    /** No wanted value (null, empty or "null"), or the value equals one of the wanted ones. */
    private static boolean matches(String wanted, String value) {
        if (wanted == null || wanted.isEmpty() || "null".equals(wanted)) {
            return true;
        }
        for (String w : wanted.split(",")) {
            if (w.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes are options such as "16", "10以下", "20以上", "56-58mm", "52mm及以下", "68mm及以上":
     * "以下"/"以上" exclude the bound, "及以下"/"及以上" include it.
     */
    private static boolean matchesSize(String wanted, String size) {
        if (wanted == null || wanted.isEmpty() || "null".equals(wanted)) {
            return true;
        }
        Matcher m = NUMBER.matcher(size);
        Double value = m.find() ? Double.valueOf(m.group()) : null;
        for (String w : wanted.split(",")) {
            w = w.trim();
            if (w.equals(size)) {
                return true;
            }
            if (value == null) {
                continue;
            }
            Matcher bounds = NUMBER.matcher(w);
            List<Double> numbers = new ArrayList<>();
            while (bounds.find()) {
                numbers.add(Double.valueOf(bounds.group()));
            }
            if (numbers.size() == 2 && w.contains("-")) {
                if (value >= numbers.get(0) && value <= numbers.get(1)) {
                    return true;
                }
            } else if (numbers.size() == 1) {
                double bound = numbers.get(0);
                if (w.endsWith("及以下") ? value <= bound : w.endsWith("以下") ? value < bound
                        : w.endsWith("及以上") ? value >= bound : w.endsWith("以上") ? value > bound : value == bound) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double number(String text, double def) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return def;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
