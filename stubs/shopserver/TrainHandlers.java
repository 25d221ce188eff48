// Stand-in for the shop's web service, which can't be had here: the training calls (rx.TrainApi).
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

class TrainHandlers {

    static void register() {
        ShopServer.on("/jch_guide/train/getMemberCurrentStageLesson.do", TrainHandlers::currentStageLesson);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /** The member's current stage (seed: member.currentStageId), the first one when unset. */
    static JsonObject currentStage(JsonObject member) {
        JsonObject stage = member.has("currentStageId")
                ? store().find("trainStages", "stageId", member.get("currentStageId").getAsString()) : null;
        if (stage == null && store().list("trainStages").size() > 0) {
            stage = store().list("trainStages").get(0).getAsJsonObject();
        }
        return stage;
    }

    /** model.CurrentStageLessonResponse: the stage's rank and its newest lesson (by createTime). */
    static Object currentStageLesson(Req req) throws ApiException {
        JsonObject stage = currentStage(req.member());
        JsonObject o = new JsonObject();
        if (stage == null) {
            return o;
        }
        o.addProperty("stageRank", stage.get("stageRank").getAsInt());
        JsonObject newest = null;
        for (JsonElement e : store().list("trainLessons")) {
            JsonObject lesson = e.getAsJsonObject();
            if (lesson.get("stageId").getAsInt() == stage.get("stageId").getAsInt()
                    && (newest == null || lesson.get("createTime").getAsLong() > newest.get("createTime").getAsLong())) {
                newest = lesson;
            }
        }
        if (newest != null) {
            o.add("trainLessonVo", newest.deepCopy());
        }
        return o;
    }
}
