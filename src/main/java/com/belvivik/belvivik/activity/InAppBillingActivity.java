/*
 * Offers one donation product through the Play in-app billing service, which it reaches over a
 * bound service connection. onStart binds the service. Once it connects, a background task checks
 * the accounts permission and either requests it or calls queryPurchases, which loads the product
 * price and the owned purchases into two static fields; the task then redraws the view. Tapping
 * the donation control runs startPurchase, whose result comes back in onActivityResult. Between
 * onResume and onPause a receiver re-runs queryPurchases whenever the billing app broadcasts a
 * purchases update.
 */
package com.belvivik.belvivik.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.account.AccountChecker;
import com.belvivik.belvivik.account.PurchaseData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.PermissionChecker;

public class InAppBillingActivity extends AppCompatActivity {

    /**
     * Price string from the SKU details query; null until a successful query finds the donation
     * SKU. Being static, it survives across instances of this activity in the same process.
     */
    private static String donationPrice = null;
    /**
     * Only ever set to true in this class, so once a donation is seen it stays true for the life
     * of the process.
     */
    private static boolean donated = false;
    /**
     * Set in onServiceConnected and cleared on disconnect; queryPurchases and startPurchase use it
     * directly, so they must run only after the connection is up.
     */
    private IInAppBillingService billingService;
    private ServiceConnection billingConnection = (new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // The billing calls are blocking IPC calls, so they run in doInBackground while the
            // pre and post steps handle the loading screen on the UI thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (PermissionChecker.checkSelfPermission(getApplicationContext(),
                            "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // Request code 3 routes to the branch of onRequestPermissionsResult
                            // that queries and refreshes but does not start a purchase.
                            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
                        }
                    } else {
                        queryPurchases();
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading(true);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs after doInBackground, so the view reflects whatever queryPurchases
                    // stored in the static fields.
                    refreshDonationView();
                    showLoading(false);
                }
            }.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    });
    /**
     * Registered in onResume and unregistered in onPause, so updates are only picked up while the
     * activity is in the foreground.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryPurchases();
        }
    };
    /**
     * Created in onCreate; checks whether a purchase's developer payload belongs to the account on
     * this device.
     */
    private AccountChecker purchaseVerifier;

    /**
     * Makes two billing calls with API version 3 and type inapp: getSkuDetails for the price, then
     * getPurchases for owned items. A RemoteException or JSONException ends the method silently.
     * For example, a bad JSON entry in the details list skips the owned-purchases step entirely,
     * and donated keeps its old value.
     */
    private void queryPurchases() {
        try {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add("com.belvivik.donation");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
            if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                // Each entry is a JSON string. Only the entry whose productId equals the donation
                // SKU sets the price, and a later match would overwrite an earlier one.
                for (String sku : responseList) {
                    JSONObject object = new JSONObject(sku);
                    String sku2 = object.getString("productId");
                    String price = object.getString("price");
                    if (sku2.equals("com.belvivik.donation")) {
                        donationPrice = price;
                    }
                }
            }
            // A null continuation token asks for the first page of owned items. No later page is
            // requested.
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The three lists are read in parallel by index, so entry i of each must describe
                // the same purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    PurchaseData data = new PurchaseData("inapp", purchaseData, signature);
                    // A purchase counts if its payload is empty or matches the account. For
                    // example, a purchase made with payload "user/com.belvivik.donation" is
                    // accepted only if the verifier matches it to this device's account.
                    if (data.getDeveloperPayload().isEmpty() || purchaseVerifier.isMatchingAccount(data)) {
                        if (sku.equals("com.belvivik.donation")) {
                            donated = true;

                        }
                    } else {
                        // showMessage posts to the UI thread, which lets this path run from the
                        // background task.
                        showMessage("Verification failed!");

                    }
                }
            } else {
                showMessage("Error happended!");

            }

        } catch (RemoteException e) {

        } catch (JSONException e) {

        }
    }

    /**
     * Starts the purchase flow. The payload is the first Google account name plus
     * "/com.belvivik.donation", for example "user/com.belvivik.donation". Response code 0 launches
     * the buy screen; codes 1 to 8 each show a message; any other code, RemoteException or
     * SendIntentException shows nothing.
     */
    private void startPurchase() {
        try {
            // The developer payload binds the purchase to the user's account
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "com.belvivik.donation", "inapp",
                    AccountChecker.getFirstGoogleAccount(AccountManager.get(this)).name + "/com.belvivik.donation");
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                // Request code 10001 must match the check in onActivityResult, or the result is
                // ignored.
                startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(),
                        10001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 1) {
                showMessage("User pressed back or canceled a dialog!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 2) {
                showMessage("Network connection is down!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 3) {
                showMessage("Billing API version is not supported for the type requested\n" +
                        "!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 4) {
                showMessage("Requested product is not available for purchase!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 5) {
                showMessage("Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 6) {
                showMessage("Fatal error during the API action\n" +
                        "!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
                showMessage("Failure to purchase since item is already owned!");
            } else if (buyIntentBundle.getInt("RESPONSE_CODE") == 8) {
                showMessage("Failure to consume since item is not owned!");
            }
        } catch (RemoteException e) {

        } catch (IntentSender.SendIntentException e) {

        }
    }

    /**
     * Each call builds a new dialog, so several failures in one query stack several dialogs, each
     * closed by its OK button.
     */
    void showMessage(final String message) {
        // queryPurchases also runs on the billing task's background thread: the dialog needs the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(InAppBillingActivity.this);
                builder.setMessage(message);
                builder.setNeutralButton("OK", null);
                builder.create().show();
            }
        });
    }

    /**
     * Switches between the main and wait screens so that exactly one of them is visible.
     */
    void showLoading(boolean loading) {
        if (loading) {
            findViewById(R.id.screen_main).setVisibility(View.GONE);
            findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.screen_main).setVisibility(View.VISIBLE);
            findViewById(R.id.screen_wait).setVisibility(View.GONE);

        }

    }

    /**
     * Click handler taking a View. Without the permission, it requests it with code 1, and a later
     * grant queries, refreshes and then buys. Below API 23, a missing permission makes the tap do
     * nothing.
     */
    public void donation(View v) {
        if (PermissionChecker.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
            }

        } else {
            startPurchase();
            // The purchase screen has only been launched at this point, so this redraws the old
            // state; the outcome is shown by the refresh in onActivityResult.
            refreshDonationView();
        }
    }

    /**
     * When donated is true, the checkbox is checked and cannot be clicked, the fonts are normal
     * and the price is blank. Otherwise the text is bold and the price is shown.
     */
    public void refreshDonationView() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.donation);
        checkBox.setChecked(donated);
        checkBox.setClickable(!donated);
        TextView textView = (TextView) findViewById(R.id.text_donation);
        textView.setTypeface(donated ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        TextView priceView = (TextView) findViewById(R.id.price_donation);
        priceView.setText(donationPrice == null ? "" : donationPrice);
        // Overwrites the text set on the line above, so donated alone decides between a blank
        // label and the stored price.
        priceView.setText(donated ? "" : donationPrice);
        priceView.setTypeface(donated ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            // A missing RESPONSE_CODE extra defaults to 0, which is the success value.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // -1 is Activity.RESULT_OK. Both it and a billing response of 0 are required to treat
            // the purchase as completed.
            if (resultCode == -1 && responseCode == 0) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    PurchaseData data2 = new PurchaseData("inapp", purchaseData, dataSignature);
                    // Uses the same acceptance rule as queryPurchases: an empty payload or a
                    // matching account.
                    if (data2.getDeveloperPayload().isEmpty() || purchaseVerifier.isMatchingAccount(data2)) {
                        if (sku.equals("com.belvivik.donation")) {
                            donated = true;
                        }
                        // Shown for any verified purchase, even one whose SKU is not the donation,
                        // in which case donated is left unchanged.
                        showMessage("Payment successful!");

                    } else {
                        showMessage("Verification failed!");

                    }
                } catch (JSONException e) {

                } finally {
                    // In finally, so the view is redrawn even when the purchase JSON fails to
                    // parse.
                    refreshDonationView();
                }
            } else if (resultCode == 0) {
                if (responseCode == 1) {
                    showMessage("User pressed back or canceled a dialog!");

                } else if (responseCode == 2) {
                    showMessage("Network connection is down!");

                } else if (responseCode == 3) {
                    showMessage("Billing API version is not supported for the type requested!");

                } else if (responseCode == 4) {
                    showMessage("Requested product is not available for purchase!");

                } else if (responseCode == 5) {
                    showMessage("Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest!");
                } else if (responseCode == 6) {
                    showMessage("Fatal error during the API action!");
                } else if (responseCode == 7) {
                    showMessage("Failure to purchase since item is already owned!");

                } else if (responseCode == 8) {
                    showMessage("Failure to consume since item is not owned\n");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        // onCreate runs before onStart binds the service, so the verifier exists before the
        // connection task can call queryPurchases.
        purchaseVerifier = new AccountChecker(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only while a service is connected; before connecting or after a disconnect the
        // field is null and nothing is unbound.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each onPause follows an onResume, so the
        // receiver is registered here.
        unregisterReceiver(purchaseReceiver);
    }

    /**
     * Code 1 comes from the donation tap and code 3 from the connection task. On a grant, both
     * query and refresh, here on the UI thread, and code 1 also starts the purchase. On a denial,
     * a Snackbar offers to ask again with the same code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    queryPurchases();
                    refreshDonationView();
                    startPurchase();
                } else {

                    Snackbar.make(findViewById(R.id.frame_billing), getResources().getString(R.string.get_accounts), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.back), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                            }
                        }
                    }).show();
                }
                return;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    queryPurchases();
                    refreshDonationView();
                } else {

                    Snackbar.make(findViewById(R.id.frame_billing), getResources().getString(R.string.get_accounts), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.back), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
                            }
                        }
                    }).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter purchaseFilter =
                new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(purchaseReceiver, purchaseFilter);
        // Redraws from the static fields at once, so a returning activity shows the last known
        // state before any new query finishes.
        refreshDonationView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setPackage limits the bind to the Play Store package. BIND_AUTO_CREATE starts the
        // service if needed, and onServiceConnected then fires asynchronously.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }
}
