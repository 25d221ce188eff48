/*
 * Checks the video player opened from product 6001's carousel: playback of the server's file, and
 * its download with progress, done and leave prompts. Setup deletes any earlier download of the
 * file so each test begins with it absent, then opens the detail and taps the carousel page on
 * screen. VIDEO holds the file's URL so that the player path and the DownloadProvider checks use
 * the same key.
 */
package com.ralrelia.jewelryshopper.home;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.module.home.fragment.VideoPlayerFragment;
import com.ralrelia.jewelryshopper.provider.DownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's video, played and downloaded from its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class VideoPlayerTest {
    private static final String VIDEO = "http://127.0.0.1:18080/files/video/6001.mp4";

    @Before
    public void openVideo() throws Exception {
        ShopServer.start(AppHost.PORT);
        Views.startOnHome();
        // Deleting the earlier download first makes the first tap start a download rather than
        // show the re-download prompt.
        new DownloadProvider().deleteVideoDownloaded(VIDEO);
        ProductDetailTest.openDetail(6001, false);
        ViewPager carousel = (ViewPager) ProductDetailTest.view(R.id.pager);
        // Jumps to page 0 without animation, then lets layout run so the pages' positions are
        // settled.
        carousel.setCurrentItem(0, false);
        AppHost.run(200);
        // A ViewPager keeps off-screen pages as children too; the child whose left edge equals
        // scrollX is the shown page, and its image view opens the player.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
                carousel.getChildAt(i).findViewById(R.id.pager_imageview).performClick();
            }
        }
        Views.until("the player", () -> AppHost.fragment() instanceof VideoPlayerFragment);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void videoPagePlaysTheVideoAndDownloadsIt() {
        VideoView video = (VideoView) ProductDetailTest.view(R.id.videoView);
        // The shadow records the path handed to the VideoView, which must be the same URL as
        // VIDEO.
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
        // started (the shadow then records the page's resume)
        assertEquals(ShadowVideoView.START, shadowOf(video).getPrevVideoState());

        TextView download = (TextView) ProductDetailTest.view(R.id.tv_download);
        download.performClick();
        // Right after the tap, before any progress report runs, the button shows 0%.
        assertEquals("0%", download.getText().toString());
        ProductDetailTest.untilToast("视频已下载完成");
        assertTrue(new DownloadProvider().checkVideoDownloaded(VIDEO));

        // With the file now on disk, a second tap asks whether to download again, and 取消 leaves
        // it.
        download.performClick();
        assertEquals("视频已下载，是否重新下载？", ProductDetailTest.answerPrompt("取消"));
    }

    @Test
    public void leavingMidDownloadAsksFirst() throws Exception {
        TextView download = (TextView) ProductDetailTest.view(R.id.tv_download);
        download.performClick();
        // the whole file arrives; its progress reports wait on the main looper, and one is shown
        Thread.sleep(1500);
        // Main-looper tasks run one at a time, at most 1000, stopping at the first change from 0%,
        // so a value from 1% to 99% stays on screen for the check.
        for (int i = 0; i < 1000 && "0%".equals(download.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(download.getText().toString().matches("[1-9]\\d?%"));
        // Back during a download asks first, and 取消 keeps the activity open.
        AppHost.current().onBackPressed();
        assertEquals("视频正在下载，确定退出吗？", ProductDetailTest.answerPrompt("取消"));
        assertTrue(!AppHost.current().isFinishing());
    }
}
