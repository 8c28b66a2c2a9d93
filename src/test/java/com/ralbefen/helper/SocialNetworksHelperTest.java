/*
 * Robolectric tests drive SocialNetworksHelper through a real activity and check the intents it
 * starts and the rewards it reports. Each test gets a fresh activity and helper whose callback
 * appends to the rewards list. startedShare checks the shape shared by both share intents,
 * including a readable JPEG behind a granted content Uri. Rewards are timed on the main looper, so
 * tests advance its clock with waitMillis instead of sleeping. The reward tests call an action,
 * then onResume, then wait.
 */
package com.ralbefen.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ralbefen.helper.SocialNetworksHelper.TypeOfReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworksHelperTest {
    /**
     * Each callback call appends here, so the list's length and order show how many rewards fired
     * and which ones.
     */
    private final List<TypeOfReward> rewards = new ArrayList<>();
    private Activity activity;
    private SocialNetworksHelper helper;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and Robolectric gives each test new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it must be made accessible and is read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new SocialNetworksHelper(activity);
        helper.setCallBack(rewards::add);
    }

    private void waitMillis(long millis) {
        // Advances the paused main looper's clock and runs every task due by then, so delayed
        // posts fire without real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent startedShare() throws Exception {
        // Returns and removes the oldest recorded started intent, so each test sees only the
        // activity its own call launched.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        assertEquals("Check out this game", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play now " + SocialNetworksValues.hiperURL, share.getStringExtra(Intent.EXTRA_TEXT));
        // Another app reads the image only through the content Uri that it is granted.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        byte[] bytes = activity.getContentResolver().openInputStream(image).readAllBytes();
        // These two bytes are the JPEG start-of-image marker, which shows the stream holds a JPEG
        // and not some other file.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {bytes[0], bytes[1]});
        return share;
    }

    @Test
    public void shareGameSendsImageToAnyApp() throws Exception {
        helper.CallShareGameDefaultImage("Play now");
        // With no package set, any app that accepts the intent may handle it.
        assertNull(startedShare().getPackage());
    }

    @Test
    public void tweetSendsImageToTwitter() throws Exception {
        helper.CallTweetShareDefaultImage("Play now");
        // The package pins the share to the Twitter app alone.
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
        // At one millisecond short of the delay nothing has fired; one more millisecond brings
        // exactly one ShareGameVK.
        waitMillis(SocialNetworksValues.timeToWaitForReward - 1);
        assertEquals(List.of(), rewards);
        waitMillis(1);
        assertEquals(List.of(TypeOfReward.ShareGameVK), rewards);

        // A second onResume with no new action must not repeat the reward, even after twice the
        // delay.
        helper.onResume();
        waitMillis(SocialNetworksValues.timeToWaitForReward * 2);
        assertEquals(List.of(TypeOfReward.ShareGameVK), rewards);
    }

    @Test
    public void pendingRewardIsReplacedOrDropped() {
        helper.CallFollowVK();
        helper.onResume();
        // A new action before the pending reward fires replaces it, so only ShareGameDefault
        // arrives and ShareGameVK never does.
        helper.CallShareGameDefaultImage("Play now");
        helper.onResume();
        waitMillis(SocialNetworksValues.timeToWaitForReward);
        assertEquals(List.of(TypeOfReward.ShareGameDefault), rewards);

        helper.CallTweetShareDefaultImage("Play now");
        helper.onResume();
        // Clearing the callback while a reward is pending drops that reward, and the list keeps
        // its single earlier entry.
        helper.setCallBack(null);
        waitMillis(SocialNetworksValues.timeToWaitForReward);
        assertEquals(List.of(TypeOfReward.ShareGameDefault), rewards);
    }
}
