/*
 * Prints a scripted session to standard output instead of asserting anything. It binds
 * MarketBillingService, drives the banner and the notification dialogs, then calls each
 * InAppBilling entry point with a frame in between so that answers can arrive.
 */
package com.WelroVo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays Unity's part on a Robolectric device. It opens TapjoyPluginActivity as the game
 * would, plays the ad SDK's notifications and calls InAppBilling as the game's scripts would; the
 * Unity stand-in prints each message that the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** One frame of the game, in which the main looper and the billing thread run. */
    private static void frame() throws InterruptedException {
        // 20 rounds of idling the main looper and sleeping 10 ms, about 200 ms, let broadcasts,
        // service connections and the billing thread's posts run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Application device = RuntimeEnvironment.getApplication();
        shadowOf(device).setComponentNameAndServiceForBindService(
                new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"),
                new MarketBillingService(device));
        TapjoyPluginActivity game = Robolectric.buildActivity(TapjoyPluginActivity.class).setup().get();

        // A 640 by 100 banner, which ActivitiesTest shows is laid out at 320 by 50, with padding 0
        // left and 420 top.
        TapjoyConnect.getTapjoyConnectInstance().setBanner(game, 640, 100, 0, 420);
        for (int code = 0; code <= 6; code++) {
            TapjoyConnect.sendNotification(code);
            frame();
            // Only the dialog for code 3 is answered, by its positive button, which ActivitiesTest
            // shows sends Unity "Mgrui mgrcoins empty".
            if (code == 3) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                frame();
            }
        }

        InAppBilling.Init(game, null);
        frame();
        // Printed before and after a frame, since the supported answer comes back asynchronously.
        System.out.println("IsBillingSupported: " + InAppBilling.IsBillingSupported());
        frame();
        System.out.println("IsBillingSupported: " + InAppBilling.IsBillingSupported());
        // The empty id gets RESULT_DEVELOPER_ERROR from MarketBillingService; the other two are
        // canceled because no purchase state is set.
        for (String item : new String[] {"zzz.hundredcoins", "zzz.unlockall", ""}) {
            System.out.println("PurchaseItem(" + item + "): " + InAppBilling.PurchaseItem(item));
        }
        frame();
        System.out.println("DummybuyPurchase: " + InAppBilling.DummybuyPurchase());
        frame();
        // With no paid purchase there are no stored orders to repeat, so the restore gets only its
        // response code.
        System.out.println("RestoreTransaction: " + InAppBilling.RestoreTransaction());
        frame();
        InAppBilling.CheckOwnedIntems();
        frame();
        System.out.println("MessageView:\n" + InAppBilling.MessageView());
        InAppBilling.Stop();
    }
}
