/*
 * Lists two in-app products, an email template and ad removal, with their Play Store prices, and
 * lets the user buy each one. onCreate binds the Play Store billing service, and
 * onServiceConnected stores the interface and calls conectService. conectService queries prices
 * and owned products on a background thread, sets the static purchase flags in GlobalSettings,
 * then refreshes the rows on the UI thread. A row click starts the store's buy flow with request
 * code 1001, and onActivityResult parses the result, sets the matching flag, optionally sends an
 * analytics event and redraws both rows.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;
import com.lansalix.googleAnalyticsAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingActivity extends Activity {

  /**
   * Receives the binder callbacks; it is also the handle that onDestroy passes to unbindService.
   */
  ServiceConnection mServiceConn;
  /**
   * Null until onServiceConnected runs, and set back to null on disconnect; both click listeners
   * and conectService call it directly.
   */
  IInAppBillingService mService;
  // add new template
  ImageButton purchaseBtn1;
  TextView mprice1;
  // remove ads
  ImageButton purchaseBtn2;
  TextView mprice2;
  /**
   * Product ids compared against the productId field in every price, purchase and buy result, so
   * they must match the ids registered in the store.
   */
  private static final String EMAILTEMPLATE_purchase = "email_template";
  private static final String REMOVEADS_purchase = "remove_ads";
  private String PACKET;
  private String sku1, sku2;
  /**
   * Sent as the item-type argument of getBuyIntent, getSkuDetails and getPurchases.
   */
  private String purchaseToken = "inapp";
  private TextView emailtemplateprice, removeadsbuyprice;
  private ImageView emailtemplatebuy, removeadsbuy;
  LinearLayout LA_emailtemplate, LA_removeAds;
  GlobalSettings globsettings;
  private Tracker tracker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.billing);
    // gets Global Settings
    globsettings = Settings.getSettings(this)
        .getGlobalSettingsDAO().getGlobalSettings();
    // get tracker
    tracker = ((googleAnalyticsAPI) getApplication()).getTracker(
        googleAnalyticsAPI.TrackerName.APP_TRACKER);
    // Package Name
    PACKET = this.getPackageName();
    // initialisation
    LA_emailtemplate = (LinearLayout) findViewById(R.id.emailTemplate);
    LA_removeAds = (LinearLayout) findViewById(R.id.removeads);

    emailtemplatebuy = (ImageView) findViewById(R.id.price1image);
    emailtemplateprice = (TextView) findViewById(R.id.price1);

    removeadsbuy = (ImageView) findViewById(R.id.price2image);
    removeadsbuyprice = (TextView) findViewById(R.id.price2);
    // In-App service
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name,
                                     IBinder service) {
        // Converts the raw binder into the AIDL interface before any billing call; conectService
        // depends on mService being set first.
        mService = IInAppBillingService.Stub.asInterface(service);
        conectService();
      }
    };
    // setPackage makes the intent explicit, which bindService requires on newer Android versions,
    // and limits binding to the Play Store package.
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    // email template buy button
    purchaseBtn1 = (ImageButton) findViewById(R.id.Bf1);
    mprice1 = (TextView) (findViewById(R.id.price1));
    LA_emailtemplate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          // Billing API version 3; sku1 is null until conectService has received the email
          // template's price and assigned it on the UI thread.
          Bundle buyIntentBundle = mService.getBuyIntent(3, PACKET,
              sku1, purchaseToken, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
          PendingIntent pendingIntent = buyIntentBundle
              .getParcelable("BUY_INTENT");
          // If the returned bundle has no BUY_INTENT, the click does nothing. Request code 1001 is
          // the one onActivityResult checks, and the three zeros are the fill-in mask, flag values
          // and extra flags.
          if (pendingIntent != null)
            startIntentSenderForResult(
                pendingIntent.getIntentSender(),
                1001, new Intent(),
                Integer.valueOf(0), Integer.valueOf(0), Integer
                    .valueOf(0));
        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
      }
    });
    // remove ads buy button
    purchaseBtn2 = (ImageButton) findViewById(R.id.Bf2);
    mprice2 = (TextView) (findViewById(R.id.price2));
    LA_removeAds.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          // Same flow as the email template row, but using sku2, which is set when the ad-removal
          // price arrives.
          Bundle buyIntentBundle = mService.getBuyIntent(3, PACKET,
              sku2, purchaseToken, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
          PendingIntent pendingIntent = buyIntentBundle
              .getParcelable("BUY_INTENT");
          if (pendingIntent != null)
            startIntentSenderForResult(
                pendingIntent.getIntentSender(),
                1001,
                new Intent(),
                Integer.valueOf(0),
                Integer.valueOf(0),
                Integer.valueOf(0));

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void conectService() {
    // Billing calls go through IPC, so they run on a worker thread, and every view change is
    // posted back with runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        ArrayList<String> skuList = new ArrayList<String>();
        /** step 1 - Ermitteln der Preise der gespeicherten Produkte auf dem Server ***/
        // make list of items to get prices for
        skuList.add(EMAILTEMPLATE_purchase);
        skuList.add(REMOVEADS_purchase);

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
          Bundle skuDetails = mService.getSkuDetails(3,
              PACKET, purchaseToken, querySkus);

          // A RESPONSE_CODE of 0 means success; any other code skips price display but still runs
          // the purchase check below.
          int response = skuDetails.getInt("RESPONSE_CODE");
          if (response == 0) {
            ArrayList<String> responseList = skuDetails
                .getStringArrayList("DETAILS_LIST");
            // extract price for each sku
            for (String thisResponse : responseList) {
              JSONObject object = new JSONObject(thisResponse);
              final String sku = object.getString("productId");
              final String price = object.getString("price");

              // check for respective sku and assign price
              if (sku.equals(EMAILTEMPLATE_purchase)) {
                // The price text and sku1 are written together on the UI thread, so the row
                // becomes buyable only after its price is shown. For example, productId
                // "remove_ads" with price "€1.99" sets mprice2 and sku2 instead.
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    mprice1.setText(price);
                    sku1 = sku;
                  }
                });

              } else if (sku.equals(REMOVEADS_purchase)) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    mprice2.setText(price);
                    sku2 = sku;
                  }
                });
              }
            }
          }
          /* step 2 - Feststellen, ob das Produkt bereits gekauft wurde */
          try {
            /* Purchase-Data erhalten */
            Bundle clearBundle = null;
            // A null continuation token asks for the first page of owned products.
            Bundle skuDetailsPurchase = mService
                .getPurchases(3, PACKET, purchaseToken,
                    clearBundle);
            /* reset purchase flags */
            GlobalSettings.setEmail_templatepurchase(false);
            GlobalSettings.setRemove_adspurchase(false);
            /* Wurde Produkt bereits gekauft? */
            if (skuDetailsPurchase.getInt("RESPONSE_CODE") == 0) {
              /* Ermitteln aller SKUs */
              ArrayList<String> skuList_Purchase = skuDetailsPurchase
                  .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
              ArrayList<String> skuString_Purchase = skuDetailsPurchase
                  .getStringArrayList("INAPP_PURCHASE_DATA_LIST");

              /* Vergleiche Liste der gesammelten SKUs mit IDs.*/
              for (int i = 0; i < skuString_Purchase.size(); i++) {
                if (skuList_Purchase.get(i).toString()
                    .equals(EMAILTEMPLATE_purchase)) {
                  GlobalSettings.setEmail_templatepurchase(true);
                } else if (skuList_Purchase.get(i).toString()
                    .equals(REMOVEADS_purchase)) {
                  GlobalSettings.setRemove_adspurchase(true);
                }
              }
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
          // show purchase state
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              /** EMAIL TEMPLATE **/
              if (GlobalSettings.isEmail_templatepurchase()) {
                // A bought product shows its check image, hides its price and disables its row so
                // it cannot be bought again; an unbought one shows the reverse.
                emailtemplatebuy.setVisibility(ImageView.VISIBLE);
                emailtemplateprice.setVisibility(TextView.INVISIBLE);
                LA_emailtemplate.setEnabled(false);
              } else {
                emailtemplatebuy.setVisibility(ImageView.INVISIBLE);
                emailtemplateprice.setVisibility(TextView.VISIBLE);
                LA_emailtemplate.setEnabled(true);
              }
              /** REMOVE ADS **/
              if (GlobalSettings.isRemove_adspurchase()) {
                removeadsbuy.setVisibility(ImageView.VISIBLE);
                removeadsbuyprice.setVisibility(TextView.INVISIBLE);
                LA_removeAds.setEnabled(false);
              } else {
                removeadsbuy.setVisibility(ImageView.INVISIBLE);
                removeadsbuyprice.setVisibility(TextView.VISIBLE);
                LA_removeAds.setEnabled(true);
              }
            }
          });
        } catch (RemoteException e) {
          // A failure here is only logged, so the rows keep their layout defaults.
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    }).start();

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the result of the buy flow started by a row click is handled; cancelled or failed
    // purchases leave flags and views unchanged.
    if (requestCode == 1001) {
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      if (resultCode == RESULT_OK) { // Wenn das Produkt erfolgreich gekauft
        // wurde
        try {
          // The purchase data is a JSON string whose productId decides which flag is set.
          JSONObject jo = new JSONObject(purchaseData);
          String sku = jo.getString("productId");
          // mark the purchased product
          if (sku.toString().equals(EMAILTEMPLATE_purchase)) {
            GlobalSettings.setEmail_templatepurchase(true);
            // send tracker (tracker is only send if user activated
            // it)
            if (globsettings.getGoogleAnalyticsEnabled()) {
              tracker.send(new HitBuilders.EventBuilder()
                  .setCategory("PDR Android")
                  .setAction("in-app purchase")
                  .setLabel("email template")
                  .setValue(0).build());
            }
          } else if (sku.toString().equals(REMOVEADS_purchase)) {
            GlobalSettings.setRemove_adspurchase(true);
            // send tracker (tracker is only send if user activated
            // it)
            if (globsettings.getGoogleAnalyticsEnabled()) {
              tracker.send(new HitBuilders.EventBuilder()
                  .setCategory("PDR Android")
                  .setAction("in-app purchase")
                  .setLabel("remove ads")
                  .setValue(0).build());
            }
          }
          // display prices or buy symbol
          // EMAIL TEMPLATE
          if (GlobalSettings.isEmail_templatepurchase()) {
            emailtemplatebuy.setVisibility(ImageView.VISIBLE);
            emailtemplateprice.setVisibility(TextView.INVISIBLE);
            LA_emailtemplate.setEnabled(false);
          } else {
            emailtemplatebuy.setVisibility(ImageView.INVISIBLE);
            emailtemplateprice.setVisibility(TextView.VISIBLE);
            LA_emailtemplate.setEnabled(true);
          }
          // REMOVE ADS
          if (GlobalSettings.isRemove_adspurchase()) {
            removeadsbuy.setVisibility(ImageView.VISIBLE);
            removeadsbuyprice.setVisibility(TextView.INVISIBLE);
            LA_removeAds.setEnabled(false);
          } else {
            removeadsbuy.setVisibility(ImageView.INVISIBLE);
            removeadsbuyprice.setVisibility(TextView.VISIBLE);
            LA_removeAds.setEnabled(true);
          }
        } catch (JSONException e) {
          Toast toast = Toast.makeText(this,
              "Failed to parse purchase data.",
              Toast.LENGTH_LONG);
          toast.show();
          e.printStackTrace();
        }
      }

    }
  }

  @Override
  public void onBackPressed() {
    // Returns RESULT_OK with an extra keyed by this class's canonical name and set to 1, so the
    // calling activity can tell it came from here.
    setResult(RESULT_OK, new Intent().putExtra(
        BillingActivity.class.getCanonicalName(), 1));
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saves the settings object loaded in onCreate whenever the activity leaves the foreground.
    Settings.getSettings(this).getGlobalSettingsDAO()
        .saveGlobalSettings(globsettings);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // mService is non-null only after a successful connection, so unbinding is skipped when
    // onServiceConnected never ran.
    if (mService != null) {
      unbindService(mServiceConn);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

}
