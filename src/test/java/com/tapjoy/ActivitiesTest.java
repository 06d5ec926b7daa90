/*
 * Checks how TapjoyPluginActivity handles each code sent through TapjoyConnect.sendNotification.
 * Code 0 lays out the banner given to setBanner, codes 1 and 2 hide and show it, and codes 3 to 6
 * open dialogs, the first of which messages Unity from its positive button. notify idles the main
 * looper after each send, so each check sees the notification handled.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.WelroVo.TestActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * A field initialiser, so JUnit's new instance per test gives each test a fresh activity.
     */
    private final TapjoyPluginActivity activity =
            Robolectric.buildActivity(TapjoyPluginActivity.class).setup().get();

    private static void notify(int code) {
        TapjoyConnect.sendNotification(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerIsLaidOutShrunkPaddedHiddenAndShown() {
        TapjoyConnect.getTapjoyConnectInstance().setBanner(activity, 640, 100, 10, 20);
        notify(0);
        View banner = activity.bannerView;
        // A 640 by 100 request is laid out at half size, 320 by 50, while the last two arguments
        // become the left and top padding.
        assertEquals(320, banner.getLayoutParams().width);
        assertEquals(50, banner.getLayoutParams().height);
        ViewGroup layout = (ViewGroup) banner.getParent();
        assertEquals(10, layout.getPaddingLeft());
        assertEquals(20, layout.getPaddingTop());
        notify(1);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        notify(2);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A narrower banner keeps its size and replaces the first.
        TapjoyConnect.getTapjoyConnectInstance().setBanner(activity, 200, 40, 0, 0);
        notify(0);
        assertEquals(200, activity.bannerView.getLayoutParams().width);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void codesThreeToSixShowTheirDialogsAndTheFirstMessagesUnity() {
        String[] texts = {"enough Coins", "Score posted", "Score tweeted", "login server"};
        for (int code = 3; code <= 6; code++) {
            notify(code);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The index code - 3 pairs codes 3 to 6 with the four texts in order.
            assertTrue(shadowOf(dialog).getMessage().toString().contains(texts[code - 3]));
        }
        // Cleared so the check below sees only the message from this click.
        UnityPlayer.messages.clear();
        notify(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.contains("Mgrui mgrcoins empty"));
    }

    @Test
    public void testActivityOpens() {
        assertFalse(Robolectric.buildActivity(TestActivity.class).setup().get().isFinishing());
    }
}
