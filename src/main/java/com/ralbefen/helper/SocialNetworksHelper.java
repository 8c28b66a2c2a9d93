/*
 * Opens share or link screens and grants a delayed reward once the user comes back. Each Call
 * method records the pending TypeOfReward and starts an external activity. The host must forward
 * its own onResume here, which posts a Runnable that calls callBackInterface after
 * SocialNetworksValues.timeToWaitForReward and then clears the pending type. At most one reward is
 * queued, because scheduling cancels any earlier Runnable.
 */
package com.ralbefen.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.kaleidoscopecamera.photoeffects.R;

import java.io.File;
import java.io.FileOutputStream;

public class SocialNetworksHelper
{
    public CallBackInterface callBackInterface;

    private void ResetTempVariable() {
        currentTypeOfReward = TypeOfReward.None;
    }

    public enum TypeOfReward {
        None,
        ShareGameDefault,
        ShareGameTweet,
        ShareGameVK
    }

    /**
     * Set by the Call methods and consumed by the next onResume; None means nothing is pending.
     */
    private TypeOfReward currentTypeOfReward = TypeOfReward.None;

    Handler rewardHandler = null;
    Runnable rewardRunnable = null;

    public interface CallBackInterface
    {
        void GetReward(TypeOfReward rewardForAction);
    }

    private Activity appMainActivity = null;

    public void setCallBack(CallBackInterface cb) {
        callBackInterface = cb;
    }

    public SocialNetworksHelper(Activity context) {
        appMainActivity = context;
    }

    /**
     * Dropping an unrun reward keeps a second resume within the wait from queueing two rewards.
     */
    private void UnscheduleUnlock(){
        if (rewardHandler != null && rewardRunnable != null) {
            rewardHandler.removeCallbacks(rewardRunnable);
        }

        rewardHandler = null;
        rewardRunnable = null;
    }

    /**
     * The Handler binds to the calling thread's Looper, so the reward runs on the thread that
     * called onResume.
     */
    private void ScheduleUnlock(final TypeOfReward typeOfReward) {
        UnscheduleUnlock();

        rewardRunnable = new Runnable() {
            @Override
            public void run() {
                if (callBackInterface != null) {
                    callBackInterface.GetReward(typeOfReward);
                }
            }
        };

        rewardHandler =  new Handler();
        rewardHandler.postDelayed(rewardRunnable, SocialNetworksValues.timeToWaitForReward);
    }

    /**
     * Example: after CallShareGameDefaultImage, the first onResume posts a ShareGameDefault reward
     * and resets to None. Later resumes without a new share schedule nothing.
     */
    public void onResume() {
        if (currentTypeOfReward != TypeOfReward.None) {
            ScheduleUnlock(currentTypeOfReward);
        }

        ResetTempVariable();
    }

    public void CallShareGameDefaultImage(String mainMessage) {
        currentTypeOfReward = TypeOfReward.ShareGameDefault;

        // Writes the bundled image as a quality-100 JPEG, overwriting any earlier image.jpg. A
        // write failure is rethrown unchecked and the share never starts, yet the pending reward
        // type is already set.
        Bitmap bm = BitmapFactory.decodeResource(appMainActivity.getResources(), R.drawable.featured_image);
        File f = new File(appMainActivity.getExternalCacheDir() + "/" + "image.jpg");
        try (FileOutputStream outStream = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_SUBJECT, "Check out this game");
        share.putExtra(Intent.EXTRA_TEXT, generateTextForShare(mainMessage));
        // getUriForFile needs a provider with authority packageName + ".fileprovider" that covers
        // this cache path. The read grant lets the receiving app open the file.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appMainActivity, appMainActivity.getPackageName() + ".fileprovider", f));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        appMainActivity.startActivity(share);
    }

    public void CallTweetShareDefaultImage(String mainMessage) {
        currentTypeOfReward = TypeOfReward.ShareGameTweet;

        Bitmap bm = BitmapFactory.decodeResource(appMainActivity.getResources(), R.drawable.featured_image);
        File f = new File(appMainActivity.getExternalCacheDir() + "/" + "image.jpg");
        try (FileOutputStream outStream = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_SUBJECT, "Check out this game");
        share.putExtra(Intent.EXTRA_TEXT, generateTextForShare(mainMessage));
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appMainActivity, appMainActivity.getPackageName() + ".fileprovider", f));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no chooser fallback, startActivity throws ActivityNotFoundException if that package
        // is not installed.
        share.setPackage("com.twitter.android");

        appMainActivity.startActivity(share);
    }

    public void CallFollowVK() {
        currentTypeOfReward = TypeOfReward.ShareGameVK;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(SocialNetworksValues.VK_url));
        appMainActivity.startActivity(i);
    }

    private String generateTextForShare(String mainMessage) {
        // 140 is only the starting capacity. Example: "Try it" becomes "Try it " followed by
        // hiperURL.
        StringBuilder poruka = new StringBuilder(140);
        poruka.append(mainMessage);
        poruka.append(" ");
        poruka.append(SocialNetworksValues.hiperURL);

        return poruka.toString();
    }
}
