package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** For tests: reads and changes the stand-in server's data as the shop's own staff would. */
public class ShopData {

    /** A copy of the named list. */
    public static JsonArray list(String name) {
        synchronized (ShopServer.store) {
            return ShopServer.store.list(name).deepCopy();
        }
    }

    /** The panic-buying slot's sale now ends that many milliseconds from now. */
    public static void endSaleIn(int activeId, long millis) {
        synchronized (ShopServer.store) {
            ProductHandlers.fixTimes();
            ShopServer.store.find("panicSlots", "activeId", activeId)
                    .addProperty("endTime", System.currentTimeMillis() + millis);
        }
    }

    /** Puts a copy of the product on shelf again as a new product, the newest of all. */
    public static void shelveAgain(long goodsId, long newGoodsId, String name) {
        synchronized (ShopServer.store) {
            JsonObject p = ShopServer.store.find("products", "goodsId", goodsId).deepCopy();
            p.addProperty("goodsId", newGoodsId);
            p.addProperty("goodsName", name);
            p.addProperty("shelvesTime", "2099-01-01 00:00:00");
            ShopServer.store.list("products").add(p);
        }
    }
}
