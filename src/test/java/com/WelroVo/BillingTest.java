/*
 * Drives InAppBilling end to end under Robolectric, with MarketBillingService bound as the market.
 * Tests check what the game would observe: Unity messages, the message log, started activities,
 * saved preferences and the purchase database. init starts each test and the Stop in tearDown ends
 * it. Answers come through broadcasts, posted callbacks and another thread, so each check after a
 * call polls through await instead of asserting at once.
 */
package com.WelroVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.tapjoy.TapjoyPluginActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final MarketBillingService market = new MarketBillingService(application);
    private TapjoyPluginActivity activity;

    @Before
    public void setUp() {
        // Cleared so the counts in unity() see only this test's messages.
        UnityPlayer.messages.clear();
        // Makes Robolectric's bindService connect to market under the market's package, so a test
        // can shape its answers through setPurchaseState.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), market);
        activity = Robolectric.buildActivity(TapjoyPluginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        InAppBilling.Stop();
    }

    /** Init, then waits until the billing thread has registered its observer. */
    private void init() throws InterruptedException {
        // Registration is seen as a change of reference, so init would time out if Init registered
        // the same observer object again.
        PurchaseObserver before = ResponseHandler.sPurchaseObserver;
        InAppBilling.Init(activity, null);
        await(() -> ResponseHandler.sPurchaseObserver != before);
    }

    /** Lets the main looper and the billing thread run until done holds, for up to 5 seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 seconds. Each round idles the main looper, where
        // Robolectric runs broadcasts and posted work, then sleeps so the billing thread can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Tested again after the loop, so a condition met in the last round still passes, and a
        // timeout fails here.
        assertTrue(done.getAsBoolean());
    }

    private static BooleanSupplier unity(String text, int times) {
        return () -> Collections.frequency(UnityPlayer.messages, "INAPP JavaMessage " + text) >= times;
    }

    private static BooleanSupplier log(String text) {
        return () -> InAppBilling.MessageView().contains(text);
    }

    private boolean dbInitialized() {
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false);
    }

    @Test
    public void billingSupportedAnswersLaterAndRestoresOnce() throws Exception {
        init();
        // False straight after Init and true after the billingsupported message, so the answer
        // arrives later.
        assertFalse(InAppBilling.IsBillingSupported());
        await(unity("billingsupported", 1));
        await(this::dbInitialized);
        assertTrue(InAppBilling.IsBillingSupported());
    }

    @Test
    public void unpaidPurchaseIsCanceledAfterTheBuyPage() throws Exception {
        init();
        assertTrue(InAppBilling.PurchaseItem("gold"));
        // With no purchase state set, MarketBillingService cancels the purchase, yet its reply's
        // PURCHASE_INTENT still starts the buy page checked below.
        await(unity("user canceled purchase", 1));
        await(log("gold: dismissed purchase dialog"));
        assertEquals(Consts.MARKET_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void purchaseWithoutItemFails() throws Exception {
        init();
        // An empty item gets RESULT_DEVELOPER_ERROR with no REQUEST_ID, which BillingService
        // passes on at once, and the logged item before the colon is empty.
        InAppBilling.PurchaseItem("");
        await(unity("purchase failed", 1));
        await(log(": request purchase returned RESULT_DEVELOPER_ERROR"));
    }

    @Test
    public void paidPurchasesAreOwnedAndRestoredOnce() throws Exception {
        init();
        market.setPurchaseState(Consts.PurchaseState.PURCHASED);
        InAppBilling.PurchaseItem("gold");
        InAppBilling.PurchaseItem("silver");
        await(unity("Purchasesuccesfull", 2));
        InAppBilling.CheckOwnedIntems();
        await(log("OwnedIntemsCount: 2: \n"));
        // (?s) lets the pattern cross newlines; either order of the two items passes, and the log
        // must end after the last one.
        assertTrue(InAppBilling.MessageView().matches("(?s).*Intem: (gold\nIntem: silver|silver\nIntem: gold)\n"));

        assertTrue(InAppBilling.RestoreTransaction());
        assertTrue(InAppBilling.MessageView().contains("Transactions restored successfull\n"));
        await(this::dbInitialized);
        // The restore broadcast repeats both stored orders, taking the count of successes from 2
        // to 4.
        await(unity("Purchasesuccesfull", 4));
        try (PurchaseDatabase db = new PurchaseDatabase(application);
                Cursor cursor = db.queryAllPurchasedItems()) {
            // Repeated orders replace their rows by order id, so each product still counts 1, not
            // 2.
            assertEquals(2, cursor.getCount());
            while (cursor.moveToNext()) {
                assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("quantity")));
            }
        }
    }

    @Test
    public void afterStopInitStartsAfreshFromTheDatabase() throws Exception {
        init();
        market.setPurchaseState(Consts.PurchaseState.PURCHASED);
        InAppBilling.PurchaseItem("gold");
        await(unity("Purchasesuccesfull", 1));
        InAppBilling.Stop();
        init();
        InAppBilling.CheckOwnedIntems();
        await(log("OwnedIntemsCount: 1: \nIntem: gold\n"));
    }

    @Test
    public void dummyBuysReachTheMarketWithTheirIds() throws Exception {
        init();
        assertTrue(InAppBilling.DummybuyPurchase());
        assertTrue(InAppBilling.DummybuyRefund());
        await(log("zzz.thousandcoins: dismissed purchase dialog"));
        await(log("android.test.purchased: dismissed purchase dialog"));
    }

    @Test
    public void messageViewBeforeInitGivesTheErrorMessage() throws Exception {
        Field log = InAppBillingInternal.class.getDeclaredField("message_log");
        log.setAccessible(true);
        log.set(null, null);
        String message = InAppBilling.MessageView();
        assertTrue(message, message.contains("null"));
        init();
        assertEquals("", InAppBilling.MessageView());
    }
}
