package com.ralrelia.jewelryshopper.train;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.module.train.fragment.CourseReadFragment;
import com.ralrelia.jewelryshopper.module.train.fragment.StageLearingFragment;
import com.ralrelia.jewelryshopper.module.train.fragment.StageMissionFragment;
import com.ralrelia.jewelryshopper.module.train.fragment.TrainCourseDetailTabFragment;
import com.ralrelia.jewelryshopper.rx.RxApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;
import shopserver.TrainHandlers;

import static com.ralrelia.jewelryshopper.train.Train.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a training job, each from the app's start or the screen's own enter. */
@RunWith(RobolectricTestRunner.class)
public class TrainJobsTest {

    @Before
    public void start() throws Exception {
        Train.start();
    }

    @After
    public void stop() {
        ShopServer.stop();
    }

    @Test
    public void stageListShowsFinishedCurrentAndLockedStages() {
        Activity main = Train.trainTab("13800000001");
        ListView list = Train.stageList(main);
        View finished = Train.row(list, 0);
        View current = Train.row(list, 1);
        View locked = Train.row(list, 2);
        assertEquals("新人入门", text(finished, R.id.tvStageName).getText().toString());
        assertEquals(View.VISIBLE, finished.findViewById(R.id.ivFinished).getVisibility());
        // One of the stage's three lessons has its homework handed in.
        assertEquals("33%", text(current, R.id.tvProgressValue).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.clProgress).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.tvUnLockTips).getVisibility());
        assertFalse(locked.findViewById(R.id.tvStartLearn).isEnabled());
        // A tab page builds no toolbar, so no header with a back button that would close the app.
        assertFalse(Train.trainPage(main, 0).getView().findViewById(R.id.ll_header).isShown());

        Train.list(Train.trainPage(main, 0)).setRefreshing();
        AppHost.run(2000);
        assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void stagePageHasATabPerCourseWithItsLessons() {
        Activity stage = Train.currentStage();
        assertTrue(AppHost.fragment() instanceof StageLearingFragment);
        assertEquals("掌握黄金、钻石的讲解与成交技巧", text(stage, R.id.tvTips).getText().toString());
        TabLayout tabs = stage.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("钻石销售技巧", tabs.getTabAt(1).getText().toString());
        RecyclerView lessons = Train.lessons(stage);
        assertEquals(2, lessons.getAdapter().getItemCount());
        assertEquals("如何向顾客介绍黄金工艺", text(lessons.getChildAt(0), R.id.tvAudioTitle).getText().toString());
        assertEquals("07:00", text(lessons.getChildAt(0), R.id.tvAudioLength).getText().toString());

        tabs.getTabAt(1).select();
        AppHost.run(500);
        View page = Train.page(AppHost.fragment(), R.id.viewpager, 1).getView();
        RecyclerView diamond = page.findViewById(R.id.rvRecycler);
        assertEquals(1, diamond.getAdapter().getItemCount());
        assertEquals("钻石的4C标准", text(diamond.getChildAt(0), R.id.tvAudioTitle).getText().toString());
    }

    @Test
    public void playAllPlaysTheCourseAndCacheAllKeepsItsFiles() throws Exception {
        Activity stage = Train.currentStage();
        stage.findViewById(R.id.tvPlayAll).performClick();
        AppHost.run(500);
        assertTrue(Train.player().isPlaying());
        assertTrue(Train.playsFrom(Train.lessonUrl(201)));
        View first = Train.lessons(stage).getChildAt(0);
        assertEquals(stage.getResources().getColor(R.color.text_green), text(first, R.id.tvAudioTitle).getCurrentTextColor());

        stage.findViewById(R.id.tvCacheAll).performClick();
        for (int lessonId : new int[]{201, 202}) {
            String url = Train.lessonUrl(lessonId);
            Train.until(() -> JewelryShopperApplication.INSTANCE.getProxy().isCached(url));
            File kept = new File(Uri.parse(JewelryShopperApplication.INSTANCE.getProxy().getProxyUrl(url)).getPath());
            assertArrayEquals(Train.fetch(url), Files.readAllBytes(kept.toPath()));
        }
        AppHost.run(500);
        ImageView cacheState = Train.lessons(stage).getChildAt(1).findViewById(R.id.ivCacheState);
        assertEquals(R.mipmap.px_btn_down_finished, shadowOf(cacheState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playerPlaysPausesSeeksSwitchesModeAndPicksFromThePlaylist() {
        Activity read = Train.player(Train.currentStage(), 1);
        assertTrue(AppHost.fragment() instanceof CourseReadFragment);
        assertEquals("处理顾客的价格异议", text(AppHost.fragment().getView(), R.id.title).getText().toString());
        assertTrue(Train.webUrl(read).contains("/h5/train/lesson.html?userId=10001&lessonId=202"));
        assertTrue(Train.playsFrom(Train.lessonUrl(202)));
        assertTrue(Train.player().isPlaying());

        read.findViewById(R.id.ivControl).performClick();
        assertFalse(Train.player().isPlaying());
        read.findViewById(R.id.ivControl).performClick();
        assertTrue(Train.player().isPlaying());

        AppHost.run(1000);
        SeekBar seek = read.findViewById(R.id.sbProgressBar);
        float y = seek.getHeight() / 2f;
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 1 : x, y, 0));
        }
        AppHost.run(100);
        assertEquals(30000, Train.player().getCurrentPosition(), 1000);

        read.findViewById(R.id.ivMode).performClick();
        assertEquals(1, AppPref.getIntegerValue("audio_play_mode"));
        assertEquals(read.getString(R.string.tips_audio_single_circle), text(read, R.id.tvModeTips).getText().toString());

        read.findViewById(R.id.ivAudioList).performClick();
        AppHost.run(500);
        RecyclerView playlist = Train.dialog().findViewById(R.id.rvAudioPlayList);
        assertEquals(2, playlist.getAdapter().getItemCount());
        playlist.getChildAt(0).performClick();
        AppHost.run(500);
        assertTrue(Train.playsFrom(Train.lessonUrl(201)));
        assertEquals("如何向顾客介绍黄金工艺", text(AppHost.fragment().getView(), R.id.title).getText().toString());

        read.findViewById(R.id.ivDownloadAudio).performClick();
        AppHost.run(300);
        // The host's network is mobile data, so the app asks first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Train.until(() -> JewelryShopperApplication.INSTANCE.getProxy().isCached(Train.lessonUrl(201)));
        AppHost.run(300);
        ImageView download = read.findViewById(R.id.ivDownloadAudio);
        assertEquals(R.mipmap.px_btn_down_finished, shadowOf(download.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeworkAnswerIsHandedIn() {
        Activity read = Train.player(Train.currentStage(), 1);
        read.findViewById(R.id.clHomework).performClick();
        Activity homework = AppHost.run(1000);
        assertTrue(Train.webUrl(homework).contains("/h5/train/practise.html?userId=10001&practiceId=2002&lessonId=202"));

        homework.findViewById(R.id.clBottom).performClick();
        AppHost.run(300);
        Dialog dialog = Train.dialog();
        String answer = Train.answer(60);
        ((EditText) dialog.findViewById(R.id.etAnswer)).setText(answer);
        assertEquals("60/500", text(dialog.getWindow().getDecorView(), R.id.tvCount).getText().toString());
        dialog.findViewById(R.id.tvSubmit).performClick();
        AppHost.run(1000);
        assertFalse(dialog.isShowing());
        assertEquals(answer, TrainHandlers.practiceAnswer(10001, 202));
    }

    @Test
    public void stageExamShowsCountsAndOpensTheExamPages() {
        Activity stage = Train.currentStage();
        stage.findViewById(R.id.tvAnswer).performClick();
        assertTrue(Train.webUrl(AppHost.run(500)).contains("/h5/train/answer.html?userId=10001&mid=2001&shoperId=301"));

        stage.findViewById(R.id.tvStageExamine).performClick();
        Activity exam = AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof StageMissionFragment);
        assertEquals("销售进阶", text(exam, R.id.tvStageTitle).getText().toString());
        assertEquals("共20题", text(exam, R.id.tvAnswerOnlineNum).getText().toString());
        assertTrue(exam.findViewById(R.id.tvStartAnwser).isEnabled());
        assertEquals("错题数2/总题数10", text(exam, R.id.tvErrorSubjectNum).getText().toString());

        exam.findViewById(R.id.tvStartAnwser).performClick();
        assertTrue(Train.webUrl(AppHost.run(500))
                .contains("/h5/train/exam.html?userId=10001&mid=2001&shoperId=301&stageId=2&stageRank=2"));
        exam.findViewById(R.id.tvStartErrorSubject).performClick();
        assertTrue(Train.webUrl(AppHost.run(500)).contains("/h5/train/wrongSubject.html?userId=10001&mid=2001&shoperId=301&testpaperId=9001"));
    }

    @Test
    public void articlesListByTabAndATapCountsTheRead() {
        Activity main = Train.trainTab("13800000001");
        main.findViewById(R.id.rb_story).performClick();
        AppHost.run(1500);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("晨光秘笈", tabs.getTabAt(0).getText().toString());
        Fragment articles = Train.trainPage(main, 1);

        ListView morning = articleList(articles, 0);
        View newest = morning.getChildAt(morning.getHeaderViewsCount());
        assertEquals("晨会五分钟：今天怎么开口", text(newest, R.id.tv_title).getText().toString());
        newest.performClick();
        assertTrue(Train.webUrl(AppHost.run(1000)).contains("/h5/train/article.html?id=501"));
        assertEquals(1, TrainHandlers.articleReads(501));

        tabs.getTabAt(1).select();
        AppHost.run(1500);
        ListView jade = articleList(articles, 1);
        assertEquals(2, jade.getCount() - jade.getHeaderViewsCount() - jade.getFooterViewsCount());
        jade.getChildAt(jade.getHeaderViewsCount()).performClick();
        assertTrue(Train.webUrl(AppHost.run(1000)).startsWith(Train.HOST + "/h5/article/511.html"));
        assertEquals(1, TrainHandlers.articleReads(511));
    }

    @Test
    public void courseDetailShowsTheLessonAndItsHomework() {
        AppHost.signIn("13800000001");
        AppHost.launch();
        Activity main = AppHost.run(2000);
        Map<String, String> query = new HashMap<>();
        query.put("courseId", "21");
        query.put("pageNo", "1");
        query.put("pageSize", "20");
        List<TrainLesson> lessons = RxApiClient.getInstance().getTrainApi()
                .getTrainLessonVoListPage(RxApiClient.getInstance().getPostQueryMap(query)).blockingFirst().getData().list;
        TrainCourseDetailTabFragment.enter(main, new ArrayList<>(lessons), 1);
        Activity detail = AppHost.run(1500);
        assertEquals("处理顾客的价格异议", text(AppHost.fragment().getView(), R.id.title).getText().toString());
        // The lesson is asked for by its own id: the server knows no lesson 21.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(Train.playsFrom(Train.lessonUrl(202)));

        detail.findViewById(R.id.rb_self_product).performClick();
        AppHost.run(500);
        Fragment homework = Train.page(AppHost.fragment(), R.id.pager, 1);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(homework.isResumed());
    }

    private static ListView articleList(Fragment articles, int position) {
        return Train.list(Train.page(articles, R.id.viewpager, position)).getRefreshableView();
    }
}
