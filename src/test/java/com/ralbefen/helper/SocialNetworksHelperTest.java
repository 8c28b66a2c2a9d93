package com.ralbefen.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralbefen.helper.SocialNetworksHelper.TypeOfReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworksHelperTest {
    private final List<TypeOfReward> rewards = new ArrayList<>();
    private Activity activity;
    private SocialNetworksHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new SocialNetworksHelper(activity);
        helper.setCallBack(rewards::add);
    }

    private void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent startedShare() throws Exception {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        assertEquals("Check out this game", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play now " + SocialNetworksValues.hiperURL, share.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(activity.getExternalCacheDir(), "image.jpg");
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] bytes = Files.readAllBytes(image.toPath());
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {bytes[0], bytes[1]});
        return share;
    }

    @Test
    public void shareGameSendsImageToAnyApp() throws Exception {
        helper.CallShareGameDefaultImage("Play now");
        assertNull(startedShare().getPackage());
    }

    @Test
    public void tweetSendsImageToTwitter() throws Exception {
        helper.CallTweetShareDefaultImage("Play now");
        assertEquals("com.twitter.android", startedShare().getPackage());
    }

    @Test
    public void followVkOpensStudioPage() {
        helper.CallFollowVK();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(SocialNetworksValues.VK_url), view.getData());
    }

    @Test
    public void rewardComesOnceAfterDelayOnReturn() {
        helper.CallFollowVK();
        helper.onResume();
        waitMillis(SocialNetworksValues.timeToWaitForReward - 1);
        assertEquals(List.of(), rewards);
        waitMillis(1);
        assertEquals(List.of(TypeOfReward.ShareGameVK), rewards);

        helper.onResume();
        waitMillis(SocialNetworksValues.timeToWaitForReward * 2);
        assertEquals(List.of(TypeOfReward.ShareGameVK), rewards);
    }

    @Test
    public void pendingRewardIsReplacedOrDropped() {
        helper.CallFollowVK();
        helper.onResume();
        helper.CallShareGameDefaultImage("Play now");
        helper.onResume();
        waitMillis(SocialNetworksValues.timeToWaitForReward);
        assertEquals(List.of(TypeOfReward.ShareGameDefault), rewards);

        helper.CallTweetShareDefaultImage("Play now");
        helper.onResume();
        helper.setCallBack(null);
        waitMillis(SocialNetworksValues.timeToWaitForReward);
        assertEquals(List.of(TypeOfReward.ShareGameDefault), rewards);
    }
}
