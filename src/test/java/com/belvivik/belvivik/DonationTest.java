/*
 * Tests the donation screen against a billing service bound in place of the store's, on a device
 * with one Google account. setUp resets the screen's static flag and registers the binding.
 * openDonation goes through the main menu and waits for the screen to finish loading.
 * latestMessage reads and dismisses the newest dialog. The owned field decides whether the billing
 * answer lists a purchase, and purchase builds the purchase JSON whose developer payload names an
 * account.
 */
package com.belvivik.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.belvivik.belvivik.account.AccountChecker;
import com.belvivik.belvivik.account.PurchaseData;
import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.activity.InAppBillingActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The donation screen and its purchase check. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {
    private static final String ACCOUNT = "surfer@gmail.com";
    private static final String SKU = "com.belvivik.donation";

    private final Application app = RuntimeEnvironment.getApplication();
    /** The purchase the billing service reports as owned; only these tests present one. */
    private volatile String owned;
    /**
     * The price the service reports is this string; getPurchases adds the owned purchase to all
     * three parallel lists at once, so its id, data and signature share one index.
     */
    private final BillingStandIn billing = new BillingStandIn("2,99 €") {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (owned != null) {
                result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(SKU);
                result.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(owned);
                result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("signature");
            }
            return result;
        }
    };

    @Before
    public void setUp() {
        // The screen keeps its state in static fields: each test starts as a new process would
        ReflectionHelpers.setStaticField(InAppBillingActivity.class, "donated", false);
        // The binding is matched on action and package, so the screen's bindService call reaches
        // the billing object above.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        // AccountChecker reads the first Google account, and this is the one a purchase payload
        // has to name.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @Test
    public void donationShowsThePriceAndAsksBillingToBuy() {
        // Granting the permission first lets the account check run with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        InAppBillingActivity donation = openDonation();
        assertEquals("2,99 €", ((TextView) donation.findViewById(R.id.price_donation)).getText().toString());
        CheckBox box = donation.findViewById(R.id.donation);
        assertFalse(box.isChecked());

        box.performClick();
        // The billing object refuses the buy request; the screen shows that as this dialog.
        assertEquals("Billing API version is not supported for the type requested\n!", latestMessage());
        assertFalse("a refused purchase leaves the box unticked", box.isChecked());
    }

    @Test
    public void withoutTheAccountPermissionASnackbarAsksAgain() {
        InAppBillingActivity donation = openDonation();
        donation.findViewById(R.id.donation).performClick();
        // Request code 1 is the one the screen used for the account permission, which is checked
        // again at the end.
        donation.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = donation.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(donation.getString(R.string.get_accounts), snackbar.getText().toString());
        ShadowActivity.PermissionsRequest denied = shadowOf(donation).getLastRequestedPermission();
        donation.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // A new request object shows the snackbar action asked again instead of leaving the denied
        // request as the last one.
        assertNotSame(denied, shadowOf(donation).getLastRequestedPermission());
        assertEquals(1, shadowOf(donation).getLastRequestedPermission().requestCode);
    }

    @Test
    public void onlyAPurchaseMadeForTheAccountCountsAsDonated() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The store reports a purchase made for another account, so verification fails as soon as
        // the screen loads.
        owned = purchase("someone.else@gmail.com/" + SKU);
        InAppBillingActivity donation = openDonation();
        CheckBox box = donation.findViewById(R.id.donation);
        assertEquals("Verification failed!", latestMessage());
        assertFalse(box.isChecked());

        // 10001 is the request code the purchase flow listens on; a returned purchase for another
        // account is refused just like the owned one.
        shadowOf(donation).callOnActivityResult(10001, Activity.RESULT_OK, result(purchase("someone.else@gmail.com/" + SKU)));
        assertEquals("Verification failed!", latestMessage());
        assertFalse(box.isChecked());
        // Only a payload naming this device's account and the product id passes and ticks the box.
        shadowOf(donation).callOnActivityResult(10001, Activity.RESULT_OK, result(purchase(ACCOUNT + "/" + SKU)));
        assertEquals("Payment successful!", latestMessage());
        assertTrue(box.isChecked());
    }

    @Test
    public void accountCheckerWithAndWithoutAnAccountAndBadPurchaseData() throws Exception {
        AccountChecker checker = new AccountChecker(app);
        // The payload has to equal the first Google account, a slash and the productId; productId
        // is always SKU here, so a payload ending in other.sku fails.
        assertTrue(checker.isMatchingAccount(new PurchaseData("inapp", purchase(ACCOUNT + "/" + SKU), "s")));
        assertFalse(checker.isMatchingAccount(new PurchaseData("inapp", purchase(ACCOUNT + "/other.sku"), "s")));
        // With no accounts, getFirstGoogleAccount gives null and the same matching purchase is
        // refused.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        assertNull(AccountChecker.getFirstGoogleAccount(AccountManager.get(app)));
        assertFalse(checker.isMatchingAccount(new PurchaseData("inapp", purchase(ACCOUNT + "/" + SKU), "s")));
        // Cut-off JSON makes the constructor throw instead of leaving the fields empty.
        assertThrows(JSONException.class, () -> new PurchaseData("inapp", "{\"productId\": ", "s"));
    }

    private InAppBillingActivity openDonation() {
        // A stored region and the guide switched off send the main screen straight to home without
        // starting the wizard or the guide, so the next started activity is the donation screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("continent", 7).putInt("state", 9).putBoolean("guide", false).apply();
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_donate));
        InAppBillingActivity donation = Robolectric.buildActivity(InAppBillingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // billing answers on a background task: wait up to 20 s for the screen to leave its loading state
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && donation.findViewById(R.id.screen_wait).getVisibility() != View.GONE; ) {
            // Each pass moves the main looper on by 50 ms, so results posted from the billing task
            // are delivered and screen_wait can turn GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return donation;
    }

    private static String purchase(String payload) {
        // The payload goes in unescaped, so it cannot contain a quote.
        return "{\"productId\":\"" + SKU + "\",\"developerPayload\":\"" + payload + "\"}";
    }

    private static Intent result(String purchaseJson) {
        // 0 is the billing success code; the purchase JSON and signature sit under the keys the
        // purchase flow reads.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseJson)
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
    }

    private static String latestMessage() {
        // Dialogs come from posted work, so the looper is idled first; dismissing each one means
        // the next call sees the next dialog showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }
}
