// Stand-in for the shop's web service, which can't be had here: income, withdrawal, real-name certification and
// the WeChat withdrawal account (provider.CommissionProvider, rx.ScoreApi's commission calls).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

/**
 * The member's books are the ledger "incomeRecords" (model.IncomeRecord, amounts in cents): doType 1 is an order's
 * commission, doType 3 a withdrawal. The total income is the sum of the income entries, what can be withdrawn is
 * that less the withdrawals, so a withdrawal (a new doType 3 entry) lowers it and shows in the records.
 * "incomeAccounts" holds each member's real-name certification and bound WeChat account ("wx"); "wxUser" is the
 * WeChat user that signs in on this phone through the WeChat stand-in.
 */
class CommissionHandlers {
    static final String CODE_UNCERTIFIED = "802";
    static final String CODE_NO_DATA = "503";
    /** A withdrawal, in cents: from 1 to 20000 yuan. */
    static final long MIN_WITHDRAW = 100;
    static final long MAX_WITHDRAW = 2000000;
    private static final int DO_TYPE_WITHDRAW = 3;
    private static final Random RANDOM = new Random();

    static void register() {
        ShopServer.on("/jch_guide/personCenter/personCommission.do", CommissionHandlers::totals);
        ShopServer.on("/jch_guide/distribution/withdrawal/selectIncomeExpensesByUserId.do", CommissionHandlers::records);
        ShopServer.on("/jch_guide/distribution/withdrawal/getIncomeExpensesById.do", CommissionHandlers::record);
        ShopServer.on("/jcho2o/trainPoint/statisticsCommissionMoney.do", CommissionHandlers::favorTotal);
        ShopServer.on("/jcho2o/trainPoint/statisticsMonthCommissionMoney.do", CommissionHandlers::favorMonths);
        ShopServer.on("/jcho2o/trainCommission/loadMonthCommossionOrder.do", CommissionHandlers::favorOrders);
        ShopServer.on("/jch_guide/distribution/realNameAuthentication/checkIfRealNameAuth.do",
                CommissionHandlers::checkCertified);
        ShopServer.on("/jch_guide/distribution/realNameAuthentication/getSecurityCode.do", CommissionHandlers::sendCode);
        ShopServer.on("/jch_guide/distribution/realNameAuthentication/commitAuthInfoV2.do", CommissionHandlers::certify);
        ShopServer.on("/jch_guide/distribution/weixin/getWxInfos.do", CommissionHandlers::wxInfo);
        ShopServer.on("/jch_guide/distribution/weixin/getAccessTokenV2.do", CommissionHandlers::wxAccessToken);
        ShopServer.on("/jch_guide/distribution/reBindingWx/getSecurityCode.do", CommissionHandlers::sendCode);
        ShopServer.on("/jch_guide/distribution/withdrawal/reBingWxAccount.do", CommissionHandlers::bindWx);
        ShopServer.on("/jch_guide/distribution/withdrawal/userWithdraw.do", CommissionHandlers::withdraw);
    }

    private static Store store() {
        return ShopServer.store;
    }

    private static JsonObject account(Req req) throws ApiException {
        JsonObject account = store().find("incomeAccounts", "userId", req.memberId());
        if (account == null) {
            account = new JsonObject();
            account.addProperty("userId", req.memberId());
            account.addProperty("certified", false);
            store().list("incomeAccounts").add(account);
        }
        return account;
    }

    private static List<JsonObject> ledger(long userId) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : store().list("incomeRecords")) {
            if (e.getAsJsonObject().get("memberId").getAsLong() == userId) {
                entries.add(e.getAsJsonObject());
            }
        }
        entries.sort((a, b) -> Long.compare(b.get("doTime").getAsLong(), a.get("doTime").getAsLong()));
        return entries;
    }

    /** {income, withdrawn} of the member's ledger, in cents. */
    private static long[] sums(long userId) {
        long[] sums = new long[2];
        for (JsonObject entry : ledger(userId)) {
            sums[entry.get("doType").getAsInt() == DO_TYPE_WITHDRAW ? 1 : 0] += entry.get("amount").getAsLong();
        }
        return sums;
    }

    /** {"totalIncome", "withdrawalsIncome"} in yuan: all income, and what can still be withdrawn. */
    static Object totals(Req req) throws ApiException {
        long[] sums = sums(req.memberId());
        JsonObject o = new JsonObject();
        o.addProperty("totalIncome", sums[0] / 100.0);
        o.addProperty("withdrawalsIncome", (sums[0] - sums[1]) / 100.0);
        return o;
    }

    private static JsonObject recordView(JsonObject entry) {
        JsonObject o = entry.deepCopy();
        o.addProperty("amountYu", entry.get("amount").getAsLong() / 100.0);
        o.addProperty("doTimeStr", format("yyyy-MM-dd HH:mm:ss", entry.get("doTime").getAsLong()));
        o.addProperty("doTypeZh", entry.get("doType").getAsInt() == DO_TYPE_WITHDRAW ? "提现" : "订单佣金");
        return o;
    }

    /** {"list": [model.IncomeRecord]}: the member's ledger, newest first, one page. */
    static Object records(Req req) throws ApiException {
        JsonArray list = new JsonArray();
        for (JsonObject entry : page(ledger(req.memberId()), req)) {
            list.add(recordView(entry));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** id: one of the member's ledger entries. */
    static Object record(Req req) throws ApiException {
        JsonObject entry = store().find("incomeRecords", "id", req.param("id"));
        if (entry == null || entry.get("memberId").getAsLong() != req.memberId()) {
            throw new ApiException("记录不存在");
        }
        return recordView(entry);
    }

    /**
     * The reservation ("提单") commission of a month: the month's reserved goods (marketPrice x goodsAmount) at the
     * month's rate. "favorMonths" holds each member's monthly rate, "favorOrders" the reserved goods (model.Product).
     */
    private static double favorCommission(JsonObject month) {
        double sum = 0;
        for (JsonObject item : favorItems(month)) {
            sum += commission(item, month);
        }
        return sum;
    }

    private static double commission(JsonObject item, JsonObject month) {
        return item.get("marketPrice").getAsDouble() * item.get("goodsAmount").getAsInt()
                * month.get("rate").getAsDouble();
    }

    private static List<JsonObject> favorItems(JsonObject month) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store().list("favorOrders")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("memberId").getAsLong() == month.get("memberId").getAsLong()
                    && format("yyyy-MM", item.get("createTime").getAsLong()).equals(month.get("month").getAsString())) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return items;
    }

    private static List<JsonObject> months(long userId) {
        List<JsonObject> months = new ArrayList<>();
        for (JsonElement e : store().list("favorMonths")) {
            if (e.getAsJsonObject().get("memberId").getAsLong() == userId) {
                months.add(e.getAsJsonObject());
            }
        }
        months.sort((a, b) -> b.get("month").getAsString().compareTo(a.get("month").getAsString()));
        return months;
    }

    private static int commissionFlag(Req req) throws ApiException {
        JsonElement flag = req.member().get("commissionFlag");
        return flag == null ? 0 : flag.getAsInt();
    }

    /** model.CommissionMoneyResponse: the member's reservation commission to date. */
    static Object favorTotal(Req req) throws ApiException {
        double sum = 0;
        for (JsonObject month : months(req.memberId())) {
            sum += favorCommission(month);
        }
        JsonObject o = new JsonObject();
        o.addProperty("allCommissionMoney", Math.round(sum * 100) / 100.0);
        o.addProperty("commissionFlag", commissionFlag(req));
        return o;
    }

    /** model.MonthFavorIncomeListResponse: one model.MonthFavorIncomeModel a month, newest first. */
    static Object favorMonths(Req req) throws ApiException {
        JsonArray results = new JsonArray();
        for (JsonObject month : months(req.memberId())) {
            JsonObject o = new JsonObject();
            o.addProperty("commissionMoney", Math.round(favorCommission(month)));
            o.addProperty("rate", month.get("rate").getAsDouble());
            o.addProperty("createTime", month.get("month").getAsString());
            o.addProperty("memberId", req.memberId());
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("commissionFlag", commissionFlag(req));
        return o;
    }

    /** dateMonth (yyyy-MM), pageNo, pageSize: that month's reserved goods with their commission. */
    static Object favorOrders(Req req) throws ApiException {
        JsonObject month = null;
        for (JsonObject m : months(req.memberId())) {
            if (m.get("month").getAsString().equals(req.param("dateMonth"))) {
                month = m;
            }
        }
        if (month == null) {
            throw new ApiException("您暂时还没有记录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : page(favorItems(month), req)) {
            JsonObject o = item.deepCopy();
            double commission = commission(item, month);
            o.addProperty("empCommision", Math.round(commission * 100));
            o.addProperty("empCommisionYuan", String.format("%.2f", commission));
            list.add(o);
        }
        return list;
    }

    /** Answers 200 for a certified member, else 802 (not certified). */
    static Object checkCertified(Req req) throws ApiException {
        JsonObject account = account(req);
        if (!account.get("certified").getAsBoolean()) {
            throw new ApiException(CODE_UNCERTIFIED, "提现之前请进行实名认证");
        }
        JsonObject o = new JsonObject();
        o.addProperty("realName", account.get("realName").getAsString());
        return o;
    }

    /** phoneNo, the member's own: sends (prints) a six-digit SMS code, for certification or for binding. */
    static Object sendCode(Req req) throws ApiException {
        String phone = req.param("phoneNo", "");
        if (!phone.equals(req.member().get("phone").getAsString())) {
            throw new ApiException("请使用账号绑定的手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store().captchas.put(phone, code);
        System.out.println("[shopserver] captcha for " + phone + ": " + code);
        req.msg = "验证码已发送";
        return null;
    }

    private static void checkCode(Req req) throws ApiException {
        String phone = req.param("phoneNo", "");
        String code = store().captchas.get(phone);
        if (!phone.equals(req.member().get("phone").getAsString()) || code == null
                || !code.equals(req.param("securityCode"))) {
            throw new ApiException("验证码错误");
        }
        store().captchas.remove(phone);
    }

    /** phoneNo, securityCode, realName, idCardNumber: certifies the member. */
    static Object certify(Req req) throws ApiException {
        JsonObject account = account(req);
        checkCode(req);
        String name = req.param("realName", "");
        String id = req.param("idCardNumber", "");
        if (name.isEmpty()) {
            throw new ApiException("请输入姓名");
        }
        if (!id.matches("\\d{17}[0-9Xx]")) {
            throw new ApiException("身份证号码有误");
        }
        account.addProperty("realName", name);
        account.addProperty("idCardNumber", id.toUpperCase());
        account.addProperty("certified", true);
        req.msg = "实名认证成功";
        return null;
    }

    /** model.WXUserInfo of the bound WeChat account; 503 when none is bound. */
    static Object wxInfo(Req req) throws ApiException {
        JsonElement wx = account(req).get("wx");
        if (wx == null || wx.isJsonNull()) {
            throw new ApiException(CODE_NO_DATA, "未绑定微信账号");
        }
        return wx.deepCopy();
    }

    /** code, once only: the model.WXUserInfo of the WeChat user who granted it. */
    static Object wxAccessToken(Req req) throws ApiException {
        String code = req.param("code", "");
        JsonArray used = store().list("wxCodesUsed");
        for (JsonElement e : used) {
            if (e.getAsString().equals(code)) {
                code = "";
            }
        }
        if (code.isEmpty()) {
            throw new ApiException("授权已失效，请重新授权");
        }
        used.add(code);
        // Any non-empty code that has not been used before is accepted, and it always yields the
        // seed's wxUser. WeChat's OAuth instead exchanges a code for the token and profile of the
        // user who actually granted it.
        return store().seed.getAsJsonObject("wxUser").deepCopy();
    }

    /** phoneNo, securityCode, nickname, openid, headimgurl: binds that WeChat account for withdrawals. */
    static Object bindWx(Req req) throws ApiException {
        JsonObject account = account(req);
        checkCode(req);
        if (req.param("openid", "").isEmpty()) {
            throw new ApiException("未授权,请先授权");
        }
        JsonObject wx = new JsonObject();
        wx.addProperty("openid", req.param("openid"));
        wx.addProperty("nickname", req.param("nickname", ""));
        wx.addProperty("headimgurl", req.param("headimgurl", ""));
        account.add("wx", wx);
        req.msg = "绑定成功";
        return null;
    }

    /** amount in cents, 1 to 20000 yuan and not above what can be withdrawn: a withdrawal to the bound WeChat. */
    static Object withdraw(Req req) throws ApiException {
        JsonObject account = account(req);
        if (!account.get("certified").getAsBoolean()) {
            throw new ApiException(CODE_UNCERTIFIED, "提现之前请进行实名认证");
        }
        JsonElement wx = account.get("wx");
        if (wx == null || wx.isJsonNull()) {
            throw new ApiException("请先绑定微信提现账号");
        }
        long amount;
        try {
            amount = Long.parseLong(req.param("amount", ""));
        } catch (NumberFormatException e) {
            throw new ApiException("请输入正确的金额");
        }
        if (amount < MIN_WITHDRAW || amount > MAX_WITHDRAW) {
            throw new ApiException("单笔提现金额为1-20000元");
        }
        long[] sums = sums(req.memberId());
        if (amount > sums[0] - sums[1]) {
            throw new ApiException("超出可提现的金额");
        }
        long id = 0;
        for (JsonElement e : store().list("incomeRecords")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
        }
        long now = System.currentTimeMillis();
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id + 1);
        entry.addProperty("memberId", req.memberId());
        entry.addProperty("memberName", req.member().get("memberName").getAsString());
        entry.addProperty("doType", DO_TYPE_WITHDRAW);
        entry.addProperty("amount", amount);
        entry.addProperty("doTime", now);
        entry.addProperty("orderNo", "");
        entry.addProperty("withdrawNo", "TX" + format("yyyyMMddHHmmss", now) + (id + 1));
        entry.addProperty("wxNickName", wx.getAsJsonObject().get("nickname").getAsString());
        store().list("incomeRecords").add(entry);
        req.msg = "提现申请已提交";
        return null;
    }

    /** pageNo (from 1) and pageSize (20) of the list. */
    private static List<JsonObject> page(List<JsonObject> all, Req req) {
        return Store.slice(all, Math.max(1, req.intParam("pageNo", 1)), Math.max(1, req.intParam("pageSize", 20)));
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
