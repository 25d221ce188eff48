// Stand-in for the shop's web service, which can't be had here: points and daily tasks (rx.ScoreApi).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

class PointHandlers {
    /** The daily task names; the search task's name is the app's sign_search_button text. */
    static final String TASK_SIGN = "签到积分";
    static final String TASK_SEARCH = "搜索商品";
    static final String TASK_SHARE = "分享商品";

    static void register() {
        ShopServer.on("/jcho2o/trainPoint/initDailyTaskInfo.do", PointHandlers::dailyTasks);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /**
     * A list of model.DailyTaskInfo: 0 the sign-in (the day's first call credits the seed's
     * dailyTask.signPoints), 1 the search task, 2 the share task, each with today's progress.
     * Searches and shares are counted by their handlers with store.countDaily(userId, "search" or
     * "share").
     */
    static Object dailyTasks(Req req) throws ApiException {
        JsonObject member = req.member();
        long userId = req.memberId();
        JsonObject rules = store().seed.getAsJsonObject("dailyTask");
        int signPoints = rules.get("signPoints").getAsInt();
        if (store().dailyCount(userId, "sign") == 0) {
            store().countDaily(userId, "sign");
            int points = member.has("points") ? member.get("points").getAsInt() : 0;
            member.addProperty("points", points + signPoints);
        }
        JsonArray tasks = new JsonArray();
        tasks.add(task(TASK_SIGN, "+" + signPoints, true));
        int searchTarget = rules.get("searchTarget").getAsInt();
        int searches = Math.min(store().dailyCount(userId, "search"), searchTarget);
        tasks.add(task(TASK_SEARCH, searches + "/" + searchTarget, searches >= searchTarget));
        int shareTarget = rules.get("shareTarget").getAsInt();
        int shares = Math.min(store().dailyCount(userId, "share"), shareTarget);
        tasks.add(task(TASK_SHARE, shares + "/" + shareTarget, shares >= shareTarget));
        return tasks;
    }

    private static JsonObject task(String name, String value, boolean complete) {
        JsonObject o = new JsonObject();
        o.addProperty("showName", name);
        o.addProperty("showValue", value);
        o.addProperty("completeDesc", complete ? "1" : "0");
        return o;
    }
}
