/*
 * Robolectric tests of the training screens against the local ShopServer. Each test begins with
 * Train.start() and ends by stopping the server. Each test opens a screen through the Train
 * helpers and drives it with view clicks. AppHost.run and Train.until give the app time to work
 * before the checks. The checks cover what the media player plays, the shown titles, stored
 * preferences, toasts, dialogs and what the server recorded.
 */
package com.ralrelia.jewelryshopper.train;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.ralrelia.jewelryshopper.module.train.fragment.StageMissionFragment;
import com.ralrelia.jewelryshopper.rx.RxApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import shopserver.ShopServer;
import shopserver.TrainHandlers;

import static com.ralrelia.jewelryshopper.train.Train.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the training jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrainRulesTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each test begins from the state Train.start() sets up.
        Train.start();
    }

    @After
    public void stop() {
        // Runs after every test, including the hand-in test that already stopped the server
        // itself.
        ShopServer.stop();
    }

    private static String title() {
        // Reads the title view of whichever fragment AppHost hosts at the moment, so the title
        // follows the lesson the player has moved to.
        return text(AppHost.fragment().getView(), R.id.title).getText().toString();
    }

    @Test
    public void nextWrapsAtTheEndAndPreviousAtTheStart() {
        // Index 1 of the current stage plays lesson 202 (as the next test also shows). Next from
        // there lands on 201 and previous from 201 lands back on 202, so 202 is taken as the end
        // and 201 as the start.
        Activity read = Train.player(Train.currentStage(), 1);
        read.findViewById(R.id.ivNext).performClick();
        // Gives the click 500 ms of app time before the player source is checked.
        AppHost.run(500);
        assertTrue(Train.playsFrom(Train.lessonUrl(201)));
        assertEquals("如何向顾客介绍黄金工艺", title());

        read.findViewById(R.id.ivPrevious).performClick();
        AppHost.run(500);
        assertTrue(Train.playsFrom(Train.lessonUrl(202)));
        assertEquals("处理顾客的价格异议", title());
    }

    @Test
    public void aFinishedLessonGoesOnInCourseLoopAndStopsInSingleMode() {
        // Every source now reports a 400 ms duration and no preparation delay, so a lesson ends
        // well inside the following 1000 ms run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        Activity read = Train.player(Train.currentStage(), 1);
        AppHost.run(1000);
        assertTrue(Train.playsFrom(Train.lessonUrl(202)));
        // In the mode the player starts in, the finished lesson 202 stays loaded and playback has
        // stopped.
        assertFalse(Train.player().isPlaying());

        read.findViewById(R.id.ivMode).performClick();
        read.findViewById(R.id.ivMode).performClick();
        // Two taps on the mode button leave the stored play mode at 2. In that mode, a finished
        // 202 goes on to 201.
        assertEquals(2, AppPref.getIntegerValue("audio_play_mode"));
        read.findViewById(R.id.ivControl).performClick();
        Train.until(() -> Train.playsFrom(Train.lessonUrl(201)));
        assertEquals("如何向顾客介绍黄金工艺", title());
    }

    @Test
    public void homeworkUnderFiftyCharactersIsRefusedAndKeptAsADraft() {
        Activity read = Train.player(Train.currentStage(), 1);
        read.findViewById(R.id.clHomework).performClick();
        FragmentActivity homework = (FragmentActivity) AppHost.run(1000);
        homework.findViewById(R.id.clBottom).performClick();
        AppHost.run(300);
        Dialog dialog = Train.dialog();
        // 49 characters is one short of the 50 the screen asks for.
        String draft = Train.answer(49);
        ((EditText) dialog.findViewById(R.id.etAnswer)).setText(draft);
        assertFalse(dialog.findViewById(R.id.tvSubmit).isEnabled());
        // performClick calls the click listener even on a disabled view, so this checks that the
        // screen itself refuses the short answer.
        dialog.findViewById(R.id.tvSubmit).performClick();
        AppHost.run(500);
        assertEquals("至少50字才能提交", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The server holds no answer for member 10001, lesson 202, so nothing was sent.
        assertNull(TrainHandlers.practiceAnswer(10001, 202));

        dialog.dismiss();
        AppHost.run(100);
        assertEquals(draft, text(homework, R.id.tvHintInput).getText().toString());
        // Leaving the screen keeps the draft for this member's lesson.
        homework.getSupportFragmentManager().beginTransaction().remove(AppHost.fragment()).commitNow();
        // The draft is stored under a key built from member 10001 and lesson 202, among other
        // parts.
        assertEquals(draft, AppPref.getStringByKey("homework_10001_21_202"));
        read.findViewById(R.id.clHomework).performClick();
        // Opening the homework again from the player shows the stored draft in the hint.
        assertEquals(draft, text(AppHost.run(1000), R.id.tvHintInput).getText().toString());
    }

    @Test
    public void aHandInThatFailsKeepsTheAnswerAsADraft() {
        Activity read = Train.player(Train.currentStage(), 1);
        read.findViewById(R.id.clHomework).performClick();
        FragmentActivity homework = (FragmentActivity) AppHost.run(1000);
        homework.findViewById(R.id.clBottom).performClick();
        AppHost.run(300);
        // 60 characters passes the length rule, so only the stopped server can make this hand-in
        // fail.
        String answer = Train.answer(60);
        ((EditText) Train.dialog().findViewById(R.id.etAnswer)).setText(answer);
        ShopServer.stop();
        Train.dialog().findViewById(R.id.tvSubmit).performClick();
        AppHost.run(1000);

        homework.findViewById(R.id.clBottom).performClick();
        AppHost.run(300);
        // The dialog opened again still holds the answer that failed to go out.
        assertEquals(answer, ((EditText) Train.dialog().findViewById(R.id.etAnswer)).getText().toString());
        homework.getSupportFragmentManager().beginTransaction().remove(AppHost.fragment()).commitNow();
        assertEquals(answer, AppPref.getStringByKey("homework_10001_21_202"));
    }

    @Test
    public void aCachedLessonPlaysFromTheCache() throws Exception {
        Activity stage = Train.currentStage();
        stage.findViewById(R.id.tvCacheAll).performClick();
        String url = Train.lessonUrl(201);
        // Waits until both lessons of the stage are in the video cache.
        Train.until(() -> JewelryShopperApplication.INSTANCE.getProxy().isCached(Train.lessonUrl(202))
                && JewelryShopperApplication.INSTANCE.getProxy().isCached(url));
        AppHost.run(300);
        // With every lesson kept, caching all again downloads nothing.
        stage.findViewById(R.id.tvCacheAll).performClick();
        AppHost.run(300);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

        // Index 0 plays lesson 201, whose file is now cached.
        Train.player(stage, 0);
        String cached = JewelryShopperApplication.INSTANCE.getProxy().getProxyUrl(url);
        assertTrue(cached.startsWith("file:"));
        assertTrue(Train.playsFrom(cached));
        // The cached file holds exactly the bytes the server serves for the lesson URL.
        assertArrayEquals(Train.fetch(url), Files.readAllBytes(new File(Uri.parse(cached).getPath()).toPath()));
    }

    @Test
    public void theExamIsOffOutsideItsTimeAndWithoutWrongAnswersThereIsNoWrongAnswerPractice() {
        // Member 13800000002 (stage 1, no exam taken) has no QR code yet, so the training tab asks
        // for one first: the exam screen is opened by its own enter.
        AppHost.signIn("13800000002");
        AppHost.launch();
        Activity main = AppHost.run(2000);
        // Fetches the member's current stage straight from the API and blocks for it, so the exam
        // screen can be entered with real data.
        TrainStage stage = RxApiClient.getInstance().getTrainApi()
                .getMemberCurrentStage(RxApiClient.getInstance().getPostQueryMap(new HashMap<String, String>()))
                .blockingFirst().getData().trainStage;
        StageMissionFragment.enter(main, stage);
        Activity exam = AppHost.run(1000);
        // Ten questions are listed, but outside the exam window the start button is disabled and a
        // tip says so. With no wrong answers, the wrong-answer practice section is hidden.
        assertEquals("共10题", text(exam, R.id.tvAnswerOnlineNum).getText().toString());
        assertFalse(exam.findViewById(R.id.tvStartAnwser).isEnabled());
        assertEquals("[不在考核时间段]", text(exam, R.id.tvAnswerOnlineTips).getText().toString());
        assertEquals(View.GONE, exam.findViewById(R.id.clErrorSubject).getVisibility());
    }
}
