// Stand-in for the shop's web service, which can't be had here: login, password, member info, messages, version.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

class MemberHandlers {
    private static final Random RANDOM = new Random();

    static void register() {
        ShopServer.onAppSigned("/jch_guide/member/guide/login.do", MemberHandlers::login);
        ShopServer.onAppSigned("/jch_guide/member/dealNoteMessage.do", MemberHandlers::sendCaptcha);
        ShopServer.on("/jch_guide/member/resetPassword.do", MemberHandlers::resetPassword);
        ShopServer.on("/jch_guide/member/basic_information/getMemberInfoByUserId.do", MemberHandlers::memberInfo);
        ShopServer.on("/jch_guide/member/loadNotReadMessageCount.do", MemberHandlers::unreadCount);
        ShopServer.on("/jch_guide/version/getAppStoneVesion.do", MemberHandlers::appVersion);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /** The app-key sign of login and captcha: md5(appkey + 0 + fields + appsecret). */
    private static void checkAppSign(Req req, String fields) throws ApiException {
        String expected = Store.md5(store().str("appKey") + 0 + fields + store().str("appSecret"));
        if (!expected.equals(req.param("sign"))) {
            throw new ApiException("签名错误");
        }
    }

    /** phoneNo, passWord (plain), appkey, sign = md5(appkey + 0 + passWord + phoneNo + secret). */
    static Object login(Req req) throws ApiException {
        String phone = req.param("phoneNo", "");
        String password = req.param("passWord", "");
        checkAppSign(req, password + phone);
        JsonObject member = store().memberByPhone(phone);
        if (member == null || !member.get("password").getAsString().equals(password)) {
            throw new ApiException("手机号或密码错误");
        }
        req.msg = "登录成功";
        return store().loginData(member);
    }

    /** phoneNo, sign = md5(appkey + 0 + phoneNo + secret): sends (prints) a six-digit captcha. */
    static Object sendCaptcha(Req req) throws ApiException {
        String phone = req.param("phoneNo", "");
        checkAppSign(req, phone);
        if (store().memberByPhone(phone) == null) {
            throw new ApiException("该手机号未注册");
        }
        String captcha = String.format("%06d", RANDOM.nextInt(1000000));
        store().captchas.put(phone, captcha);
        System.out.println("[shopserver] captcha for " + phone + ": " + captcha);
        req.msg = "验证码已发送";
        return null;
    }

    /** phoneNO, securityCode, newPwd: used both to find and to change the password. */
    static Object resetPassword(Req req) throws ApiException {
        String phone = req.param("phoneNO", "");
        JsonObject member = store().memberByPhone(phone);
        if (member == null) {
            throw new ApiException("该手机号未注册");
        }
        String captcha = store().captchas.get(phone);
        if (captcha == null || !captcha.equals(req.param("securityCode"))) {
            throw new ApiException("验证码错误");
        }
        String password = req.param("newPwd", "");
        if (!password.matches("[0-9A-Za-z]{6,20}")) {
            throw new ApiException("请输入6-20位字母数字组合密码");
        }
        store().captchas.remove(phone);
        member.addProperty("password", password);
        req.msg = "密码设置成功";
        return null;
    }

    /** memberId: that member as model.User reads it. */
    static Object memberInfo(Req req) throws ApiException {
        req.member();
        JsonObject member = store().memberById(req.param("memberId"));
        if (member == null) {
            throw new ApiException("用户不存在");
        }
        return store().publicView(member);
    }

    /** {"notReadCounts": n} for the signed-in member. */
    static Object unreadCount(Req req) throws ApiException {
        JsonObject o = new JsonObject();
        o.addProperty("notReadCounts", store().unreadCount(req.memberId()));
        return o;
    }

    /**
     * model.VersionInfo. The app offers an update whenever appUrl is set: the seed's version is
     * offered when it is newer than the clientAppVersion the app sends; otherwise the answer is the
     * client's own version with no appUrl.
     */
    static Object appVersion(Req req) {
        JsonObject v = store().appVersion;
        String client = req.param("clientAppVersion", "");
        JsonObject o = new JsonObject();
        if (compareVersions(v.get("version").getAsString(), client) > 0) {
            for (String key : new String[]{"forceUpdate", "version", "title", "updateContent", "appUrl"}) {
                JsonElement e = v.get(key);
                if (e != null) {
                    o.add(key, e.deepCopy());
                }
            }
        } else {
            o.addProperty("forceUpdate", false);
            o.addProperty("version", client);
            o.addProperty("appUrl", "");
        }
        return o;
    }

    /** Compares dotted versions part by part as numbers ("2.10" is newer than "2.9"); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
