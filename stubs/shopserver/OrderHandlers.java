// Stand-in for the shop's web service, which can't be had here: reservations, orders, addresses and WeChat pay.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

class OrderHandlers {
    /** Reservation states: 2 standing, 3 cancelled by the clerk. */
    static final int APPOINTMENT_STANDING = 2;
    static final int APPOINTMENT_CANCELLED = 3;
    /** An order's commission: 2 settled, 3 pending (the flags of getOrderInfoByUserId.do), 0 none. */
    static final int COMMISSION_SETTLED = 2;
    static final int COMMISSION_PENDING = 3;
    private static final int ORDER_UNPAID = 0;
    /** Order fields that stay on the server. */
    private static final List<String> ORDER_PRIVATE = Arrays.asList("guideId", "commissionState");

    static void register() {
        ShopServer.on("/jch_guide/personCenter/orderappoint/getOrderAppointmentListPage.do", OrderHandlers::appointments);
        ShopServer.on("/jch_guide/personCenter/orderappoint/updateOrderAppointmentState.do", OrderHandlers::updateAppointment);
        ShopServer.on("/jch_guide/orderStore/orderSelect/getOrderInfoByUserId.do", OrderHandlers::orders);
        ShopServer.on("/jch_guide/orderStore/orderSelect/selectWxOrderDetailInfoByOrderId.do", OrderHandlers::orderDetail);
        ShopServer.on("/jch_guide/addressManage/getUserAddress.do", OrderHandlers::addresses);
        ShopServer.on("/lyzb_app/addressManage/addAddress.do", OrderHandlers::addAddress);
        ShopServer.on("/lyzb_app/addressManage/updateAddress.do", OrderHandlers::updateAddress);
        ShopServer.on("/lyzb_app/addressManage/delAddress.do", OrderHandlers::deleteAddress);
        ShopServer.on("/lyzb_app/addressManage/setDefaultAddress.do", OrderHandlers::setDefaultAddress);
        ShopServer.on("/lyzb_app/pay/weixinpay/unifiedorder.do", OrderHandlers::unifiedOrder);
        ShopServer.on("/jch_guide/distribution/weixinpay/prePaymentTo1Fen.do", OrderHandlers::payOneCent);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /** One page (1-based) of the items, as {"list": [...], "total": n}. */
    static JsonObject page(List<JsonObject> items, int pageNo, int pageSize) {
        JsonArray list = new JsonArray();
        for (JsonObject item : Store.slice(items, pageNo, pageSize)) {
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", items.size());
        return o;
    }

    private static boolean isMine(JsonObject item, String key, long userId) {
        return item.has(key) && item.get(key).getAsString().equals(String.valueOf(userId));
    }

    // ---- reservations (提单) ----

    /**
     * memberId, state, pageIndex, pageSize: the member's reservations in that state, newest first.
     * A reservation that became an order carries the order's state as orderState.
     */
    static Object appointments(Req req) throws ApiException {
        long userId = req.memberId();
        String state = req.param("state", String.valueOf(APPOINTMENT_STANDING));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store().list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (isMine(a, "memberId", userId) && a.get("state").getAsString().equals(state)) {
                JsonObject o = a.deepCopy();
                JsonObject order = a.has("orderId") ? store().find("orders", "orderId", a.get("orderId").getAsString()) : null;
                if (order != null) {
                    o.addProperty("orderState", order.get("orderState").getAsInt());
                }
                found.add(o);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
        return page(found, req.intParam("pageIndex", 1), req.intParam("pageSize", 20));
    }

    /** id, state (3 cancels): only a standing reservation of this member that is no order yet. */
    static Object updateAppointment(Req req) throws ApiException {
        long userId = req.memberId();
        JsonObject a = store().find("appointments", "id", req.param("id"));
        if (a == null || !isMine(a, "memberId", userId)) {
            throw new ApiException("提单记录不存在");
        }
        if (req.intParam("state", 0) != APPOINTMENT_CANCELLED) {
            throw new ApiException("不支持的提单状态");
        }
        if (a.get("state").getAsInt() != APPOINTMENT_STANDING) {
            throw new ApiException("该提单已取消");
        }
        if (a.has("orderId")) {
            throw new ApiException("该提单已下单，不能取消");
        }
        a.addProperty("state", APPOINTMENT_CANCELLED);
        req.msg = "取消提单成功";
        return null;
    }

    // ---- orders ----

    private static JsonObject publicOrder(JsonObject order) {
        JsonObject o = order.deepCopy();
        for (String key : ORDER_PRIVATE) {
            o.remove(key);
        }
        return o;
    }

    /**
     * flag, orderState, pageNo, pageSize: flag 1 the orders the member sold, 2 those whose
     * commission is settled, 3 those whose commission is pending; orderState -1 is any state.
     * Newest first.
     */
    static Object orders(Req req) throws ApiException {
        long userId = req.memberId();
        int flag = req.intParam("flag", 1);
        int state = req.intParam("orderState", -1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store().list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!isMine(order, "guideId", userId)) {
                continue;
            }
            if (state != -1 && order.get("orderState").getAsInt() != state) {
                continue;
            }
            if (flag != 1 && order.get("commissionState").getAsInt() != flag) {
                continue;
            }
            found.add(publicOrder(order));
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> o.get("orderCreateTime").getAsLong()).reversed());
        return page(found, req.intParam("pageNo", 1), req.intParam("pageSize", 20));
    }

    /** orderId: one order the member sold (model.ProductOrder). */
    static Object orderDetail(Req req) throws ApiException {
        JsonObject order = store().find("orders", "orderId", req.param("orderId"));
        if (order == null || !isMine(order, "guideId", req.memberId())) {
            throw new ApiException("订单不存在");
        }
        JsonObject o = publicOrder(order);
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    // ---- addresses ----

    /**
     * model.Address. The app marks the default by state: 1 for an authenticated jeweller, 2 for
     * everyone else (AddressListPresenter), 0 for the others.
     */
    private static JsonObject publicAddress(JsonObject address, JsonObject member) {
        JsonObject o = address.deepCopy();
        o.remove("isDefault");
        boolean jeweller = member.get("memberType").getAsInt() == 1 && member.get("authState").getAsInt() == 1;
        o.addProperty("state", address.get("isDefault").getAsBoolean() ? (jeweller ? 1 : 2) : 0);
        o.addProperty("createId", address.get("memberId").getAsLong());
        return o;
    }

    /** pageNo, pageSize: the member's addresses under the key "List" (UserProvider reads that key). */
    static Object addresses(Req req) throws ApiException {
        JsonObject member = req.member();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store().list("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (isMine(a, "memberId", req.memberId())) {
                found.add(publicAddress(a, member));
            }
        }
        JsonObject page = page(found, req.intParam("pageNo", 1), req.intParam("pageSize", 20));
        JsonObject o = new JsonObject();
        o.add("List", page.get("list"));
        o.add("total", page.get("total"));
        return o;
    }

    private static JsonObject myAddress(Req req) throws ApiException {
        JsonObject a = store().find("addresses", "id", req.param("id"));
        if (a == null || !isMine(a, "memberId", req.memberId())) {
            throw new ApiException("地址不存在");
        }
        return a;
    }

    /** The form's fields into the address; name, phone, region and street are required. */
    private static void fill(JsonObject address, Req req) throws ApiException {
        String[][] required = {{"addresseeName", "请输入收货人姓名"}, {"addresseePhone", "请输入联系电话"},
                {"province", "请选择所在地区"}, {"city", "请选择所在地区"}, {"area", "请选择所在地区"},
                {"address", "请输入详细地址"}};
        for (String[] field : required) {
            String v = req.param(field[0], "").trim();
            if (v.isEmpty() || v.equals("null")) {
                throw new ApiException(field[1]);
            }
        }
        for (String key : new String[]{"addresseeName", "addresseePhone", "province", "city", "area", "address"}) {
            address.addProperty(key, req.param(key).trim());
        }
        String postcode = req.param("postcode", "");
        address.addProperty("postcode", postcode.equals("null") ? "" : postcode);
        address.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
    }

    static Object addAddress(Req req) throws ApiException {
        long userId = req.memberId();
        JsonObject a = new JsonObject();
        long id = 0;
        boolean hasDefault = false;
        for (JsonElement e : store().list("addresses")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
            hasDefault |= isMine(e.getAsJsonObject(), "memberId", userId)
                    && e.getAsJsonObject().get("isDefault").getAsBoolean();
        }
        a.addProperty("id", id + 1);
        a.addProperty("memberId", userId);
        // A member's first address becomes the default.
        a.addProperty("isDefault", !hasDefault);
        fill(a, req);
        a.addProperty("createTime", System.currentTimeMillis());
        store().list("addresses").add(a);
        req.msg = "添加成功";
        return null;
    }

    static Object updateAddress(Req req) throws ApiException {
        fill(myAddress(req), req);
        req.msg = "修改成功";
        return null;
    }

    static Object deleteAddress(Req req) throws ApiException {
        store().list("addresses").remove(myAddress(req));
        req.msg = "删除成功";
        return null;
    }

    /** id, flag: 1 makes the address the member's default (and no other), 0 takes the mark off. */
    static Object setDefaultAddress(Req req) throws ApiException {
        JsonObject address = myAddress(req);
        boolean makeDefault = req.intParam("flag", 0) == 1;
        if (makeDefault) {
            for (JsonElement e : store().list("addresses")) {
                if (isMine(e.getAsJsonObject(), "memberId", req.memberId())) {
                    e.getAsJsonObject().addProperty("isDefault", false);
                }
            }
        }
        address.addProperty("isDefault", makeDefault);
        req.msg = "设置成功";
        return null;
    }

    // ---- WeChat pay ----

    /** model.PayBean for a prepared WeChat payment of the order. */
    private static JsonObject payBean(String orderId) {
        JsonObject pay = store().seed.getAsJsonObject("wxPay");
        JsonObject o = new JsonObject();
        o.addProperty("appid", pay.get("appid").getAsString());
        o.addProperty("partnerid", pay.get("partnerid").getAsString());
        // The prepayid is made up here from a random UUID and is not issued by WeChat Pay, whose
        // unified order API creates the prepay id in the real app-payment flow.
        o.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("orderId", orderId);
        o.addProperty("sign", Store.md5("appid=" + o.get("appid").getAsString() + "&noncestr="
                + o.get("noncestr").getAsString() + "&package=Sign=WXPay&partnerid=" + o.get("partnerid").getAsString()
                + "&prepayid=" + o.get("prepayid").getAsString() + "&timestamp=" + o.get("timestamp").getAsString()
                + "&key=" + pay.get("key").getAsString()).toUpperCase());
        return o;
    }

    /** orderId (the order's orderMainId), clientIp: only an unpaid order of the member is paid. */
    static Object unifiedOrder(Req req) throws ApiException {
        JsonObject order = store().find("orders", "orderMainId", req.param("orderId"));
        if (order == null || !isMine(order, "guideId", req.memberId())) {
            throw new ApiException("订单不存在");
        }
        if (order.get("orderState").getAsInt() != ORDER_UNPAID) {
            throw new ApiException("订单已支付或已关闭");
        }
        return payBean(order.get("orderId").getAsString());
    }

    /** clientIp: the one-cent payment that confirms the member's WeChat account. */
    static Object payOneCent(Req req) throws ApiException {
        return payBean("PAY1F" + req.memberId() + System.currentTimeMillis());
    }
}
