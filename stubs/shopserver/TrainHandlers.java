// Stand-in for the shop's web service, which can't be had here: the training calls (rx.TrainApi and
// provider.TrainProvider) and the lessons' audio files.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shopserver.ShopServer.ApiException;
import shopserver.ShopServer.Req;

/**
 * Seed lists: trainStages, trainCourses, trainLessons (seed.json); trainExams (per stage: its
 * subject count and whether its exam is open), trainTestpapers (a member's exam papers: state 1
 * grading, 2 passed, 3 failed, with wrongCount), trainPracticeAnswers (homework) and
 * trainArticles (module -1 the 晨光秘笈 list of getTrainArticleList.do, 0 to 2 the modules of
 * getMarketingTrainingVo.do) in seed-train.json. A stage's progress is the share of its lessons
 * whose homework the member has handed in.
 */
public class TrainHandlers {

    static void register() {
        ShopServer.on("/jch_guide/train/getMemberCurrentStageLesson.do", TrainHandlers::currentStageLesson);
        ShopServer.on("/jch_guide/train/getMemberCurrentStage.do", TrainHandlers::memberCurrentStage);
        ShopServer.on("/jch_guide/train/getTrainStageList.do", TrainHandlers::stageList);
        ShopServer.on("/jch_guide/train/getTrainCourseVoList.do", TrainHandlers::courseList);
        ShopServer.on("/jch_guide/train/getTrainLessonVoListPage.do", TrainHandlers::lessonPage);
        ShopServer.on("/jch_guide/train/getTrainLessonVoEntity.do", TrainHandlers::lesson);
        ShopServer.on("/jch_guide/train/insertTrainLessonPracticeAnswer.do", TrainHandlers::insertAnswer);
        ShopServer.on("/jch_guide/train/getTrainStageSubjectNumber.do", TrainHandlers::subjectNumber);
        ShopServer.on("/jch_guide/train/getMemberErrorSubject.do", TrainHandlers::errorSubject);
        ShopServer.on("/jch_guide/marketingTraining/getTrainArticleList.do", TrainHandlers::morningArticles);
        ShopServer.on("/jch_guide/marketingTraining/getMarketingTrainingVo.do", TrainHandlers::moduleArticles);
        ShopServer.on("/jch_guide/marketingTraining/updateMarketingTrainingNumber.do", TrainHandlers::countRead);
    }

    private static Store store() {
        return ShopServer.store;
    }

    /** For tests: the member's last homework answer to the lesson, or null. */
    public static String practiceAnswer(long userId, int lessonId) {
        synchronized (ShopServer.store) {
            String answer = null;
            for (JsonElement e : store().list("trainPracticeAnswers")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("memberId").getAsLong() == userId && a.get("lessonId").getAsInt() == lessonId) {
                    answer = a.get("answerContent").getAsString();
                }
            }
            return answer;
        }
    }

    /** For tests: how often the article was opened. */
    public static int articleReads(long id) {
        synchronized (ShopServer.store) {
            JsonObject article = store().find("trainArticles", "id", id);
            return article == null || !article.has("readNumber") ? 0 : article.get("readNumber").getAsInt();
        }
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

    /** model.TrainStage with the member's progress in it. */
    private static JsonObject stageView(JsonObject stage, long userId) {
        int lessons = 0;
        int answered = 0;
        for (JsonElement e : store().list("trainLessons")) {
            JsonObject lesson = e.getAsJsonObject();
            if (lesson.get("stageId").getAsInt() == stage.get("stageId").getAsInt()) {
                lessons++;
                if (practiceAnswer(userId, lesson.get("lessonId").getAsInt()) != null) {
                    answered++;
                }
            }
        }
        JsonObject o = stage.deepCopy();
        o.addProperty("percentComplete", lessons == 0 ? 0.0 : (double) answered / lessons);
        return o;
    }

    /** model.TrainStageResponse for the signed-in member. */
    static Object memberCurrentStage(Req req) throws ApiException {
        JsonObject stage = currentStage(req.member());
        if (stage == null) {
            throw new ApiException("暂无培训阶段");
        }
        JsonObject o = new JsonObject();
        o.addProperty("stageRank", stage.get("stageRank").getAsInt());
        o.add("trainStage", stageView(stage, req.memberId()));
        return o;
    }

    /** The shown stages by rank, each with the member's progress. */
    static Object stageList(Req req) throws ApiException {
        long userId = req.memberId();
        List<JsonObject> stages = new ArrayList<>();
        for (JsonElement e : store().list("trainStages")) {
            JsonObject stage = e.getAsJsonObject();
            if (stage.get("isShow").getAsInt() == 1) {
                stages.add(stageView(stage, userId));
            }
        }
        stages.sort((a, b) -> a.get("stageRank").getAsInt() - b.get("stageRank").getAsInt());
        JsonArray a = new JsonArray();
        stages.forEach(a::add);
        return a;
    }

    /** stageId: the stage's shown courses (model.TrainCourse). */
    static Object courseList(Req req) throws ApiException {
        req.member();
        String stageId = req.param("stageId", "");
        JsonArray a = new JsonArray();
        for (JsonElement e : store().list("trainCourses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("stageId").getAsString().equals(stageId) && course.get("isDelete").getAsInt() == 0
                    && course.get("isShow").getAsInt() == 1) {
                a.add(course.deepCopy());
            }
        }
        return a;
    }

    /** courseId, pageNo (from 1), pageSize: model.DataTrainLessonList, bottomPageNo the last page. */
    static Object lessonPage(Req req) throws ApiException {
        req.member();
        String courseId = req.param("courseId", "");
        int pageNo = Math.max(1, req.intParam("pageNo", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 20));
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonElement e : store().list("trainLessons")) {
            if (e.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
                lessons.add(e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(lessons.size(), pageNo * pageSize); i++) {
            list.add(lessons.get(i).deepCopy());
        }
        JsonObject o = new JsonObject();
        o.addProperty("bottomPageNo", Math.max(1, (lessons.size() + pageSize - 1) / pageSize));
        o.add("list", list);
        return o;
    }

    private static JsonObject findLesson(String lessonId) throws ApiException {
        JsonObject lesson = store().find("trainLessons", "lessonId", lessonId);
        if (lesson == null) {
            throw new ApiException("课程不存在");
        }
        return lesson;
    }

    /** lessonId: that lesson. */
    static Object lesson(Req req) throws ApiException {
        req.member();
        return findLesson(req.param("lessonId")).deepCopy();
    }

    /** practiceId, lessonId, answerContent, shopId: keeps the member's homework answer. */
    static Object insertAnswer(Req req) throws ApiException {
        long userId = req.memberId();
        JsonObject lesson = findLesson(req.param("lessonId"));
        if (!lesson.get("practiceId").getAsString().equals(req.param("practiceId"))) {
            throw new ApiException("作业不存在");
        }
        String answer = req.param("answerContent", "").trim();
        if (answer.isEmpty()) {
            throw new ApiException("回答不能为空");
        }
        JsonObject a = new JsonObject();
        a.addProperty("memberId", userId);
        a.addProperty("lessonId", lesson.get("lessonId").getAsInt());
        a.addProperty("practiceId", lesson.get("practiceId").getAsInt());
        a.addProperty("shopId", req.param("shopId", ""));
        a.addProperty("answerContent", answer);
        a.addProperty("createTime", System.currentTimeMillis());
        store().list("trainPracticeAnswers").add(a);
        req.msg = "提交成功";
        return null;
    }

    /** The member's newest exam paper (of the stage, or of any stage for stageId null), or null. */
    private static JsonObject lastPaper(long userId, String stageId) {
        JsonObject last = null;
        for (JsonElement e : store().list("trainTestpapers")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("memberId").getAsLong() == userId
                    && (stageId == null || p.get("stageId").getAsString().equals(stageId))
                    && (last == null || p.get("createTime").getAsLong() > last.get("createTime").getAsLong())) {
                last = p;
            }
        }
        return last;
    }

    /** stageId: model.StageSubjectNumber, isTakeExam the state of the member's last paper of it, else 0. */
    static Object subjectNumber(Req req) throws ApiException {
        long userId = req.memberId();
        String stageId = req.param("stageId", "");
        JsonObject exam = store().find("trainExams", "stageId", stageId);
        if (exam == null) {
            throw new ApiException("该阶段暂无考核");
        }
        JsonObject paper = lastPaper(userId, stageId);
        JsonObject o = new JsonObject();
        o.addProperty("stageSubjectNumber", exam.get("subjectNumber").getAsInt());
        o.addProperty("isTestDate", exam.get("open").getAsInt());
        o.addProperty("isTakeExam", paper == null ? 0 : paper.get("state").getAsInt());
        return o;
    }

    /** model.TrainErrorSubjectResponse: the member's newest paper, when it has wrong answers. */
    static Object errorSubject(Req req) throws ApiException {
        long userId = req.memberId();
        JsonObject paper = lastPaper(userId, null);
        JsonObject o = new JsonObject();
        if (paper == null || paper.get("wrongCount").getAsInt() == 0) {
            o.addProperty("errorSubjectCount", 0);
            return o;
        }
        JsonObject vo = paper.deepCopy();
        vo.remove("state");
        vo.remove("wrongCount");
        o.add("trainClerkTestpaperVo", vo);
        o.addProperty("errorSubjectCount", paper.get("wrongCount").getAsInt());
        return o;
    }

    /** One page (pageIndex from 1, pageSize) of the module's articles, newest first, as model.TrainArticle. */
    private static JsonObject articlePage(Req req, int module) {
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement e : store().list("trainArticles")) {
            if (e.getAsJsonObject().get("module").getAsInt() == module) {
                articles.add(e.getAsJsonObject());
            }
        }
        articles.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        int page = Math.max(1, req.intParam("pageIndex", 1));
        int size = Math.max(1, req.intParam("pageSize", 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(articles.size(), page * size); i++) {
            JsonObject a = articles.get(i).deepCopy();
            a.addProperty("createTimeStr", new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.get("createTime").getAsLong())));
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** model.TrainArticleResp of the 晨光秘笈 articles (module -1). */
    static Object morningArticles(Req req) throws ApiException {
        req.member();
        return articlePage(req, -1);
    }

    /** module 0 to 2: {"list": [...]}, read by TrainProvider.getMarkingTraining. */
    static Object moduleArticles(Req req) throws ApiException {
        req.member();
        return articlePage(req, req.intParam("module", 0));
    }

    /** id (in the query of a GET): counts one more read of the article. */
    static Object countRead(Req req) throws ApiException {
        JsonObject article = store().find("trainArticles", "id", req.param("id"));
        if (article == null) {
            throw new ApiException("文章不存在");
        }
        article.addProperty("readNumber", (article.has("readNumber") ? article.get("readNumber").getAsInt() : 0) + 1);
        return null;
    }

    /**
     * The audio of the lesson whose lessonAudioUrl is {host}/files/NAME, made here: 400 ms of an
     * 8 kHz 8-bit mono WAV tone, a pitch of its own per lesson; null for no such lesson.
     */
    static byte[] lessonAudio(String name) {
        JsonObject lesson = store().find("trainLessons", "lessonAudioUrl", "{host}/files/" + name);
        if (lesson == null) {
            return null;
        }
        int rate = 8000;
        int samples = rate * 400 / 1000;
        double pitch = 200 + lesson.get("lessonId").getAsInt() % 100 * 20;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeInt(out, 36 + samples, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        writeInt(out, 16, 4);
        writeInt(out, 1, 2); // PCM
        writeInt(out, 1, 2); // mono
        writeInt(out, rate, 4);
        writeInt(out, rate, 4); // bytes a second
        writeInt(out, 1, 2); // bytes a frame
        writeInt(out, 8, 2); // bits a sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }
}
