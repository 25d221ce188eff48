package shopserver;

import com.google.gson.JsonObject;

/** Test-side changes to the stand-in's personal data, for states the seed doesn't hold. */
public class PersonalData {

    /** Upload tokens issued from now on are already out of date when the cloud sees them. */
    public static void staleUploadTokens() {
        synchronized (ShopServer.store) {
            ShopServer.store.seed.getAsJsonObject("qiniu").addProperty("tokenSeconds", -60);
        }
    }

    /** Adds n unread messages for the member. */
    public static void unreadMessages(String memberId, int n) {
        synchronized (ShopServer.store) {
            for (int i = 0; i < n; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", "t" + i);
                m.addProperty("memberId", memberId);
                m.addProperty("message", "客服消息 " + i);
                m.addProperty("createTime", 1500000000000L + i);
                m.addProperty("readFlag", 0);
                m.addProperty("orderNo", "");
                ShopServer.store.list("messages").add(m);
            }
        }
    }
}
