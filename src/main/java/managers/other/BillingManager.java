/*
 * Wraps the Checkout billing library for the Main activity. The constructor builds a Billing
 * object with the app's public key, starts an activity checkout with a purchase flow, and loads
 * three inventories whose products back the SKU getters. checkPurchases chains into
 * checkSubPurchases; a PURCHASED match sets and persists pro, and otherwise the chain ends in
 * makeFree, which starts ads. checkSubAndInAppPurchases and PurchaseListener set
 * Constants.subscriptionActivated and go through makeSubscribed. Main is reached only through a
 * WeakReference, and onActivityResult and onDestroy must be forwarded from it.
 */
package managers.other;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import objects.Constants;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseFlow;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class BillingManager {

    public static String TAG = BillingManager.class.getName();
    /**
     * Product ids used in the store queries and purchase requests. The two combined ids are bought
     * and queried as subscriptions.
     */
    public static String loveSubAndInAppId = "sub528528";
    public static String pureSubAndInAppId = "sub432432432";

    public static String loveInAppId = "528528528";
    public static String loveSubId = "monthly_sub";

    public static String pureInAppId = "432432432";
    /**
     * Holds the same value as loveSubId. PurchaseListener tests loveSubId first, so a purchase
     * with this id takes that branch.
     */
    public static String pureSubId =  "monthly_sub";

    /**
     * Created and started in the constructor and stopped in onDestroy; every purchase request runs
     * through its purchase flow.
     */
    public ActivityCheckout checkout;
    /**
     * A weak reference does not keep Main alive. Once get() returns null, the calls that use it
     * throw, and most of them sit in catch blocks that swallow the error.
     */
    private WeakReference<Main> weakReference;
    private Billing billing;

    /**
     * Filled asynchronously by the inventory callbacks. Until then they are null and the SKU
     * getters return empty lists.
     */
    private Inventory.Product inApps;
    private Inventory.Product subs;
    private Inventory.Product subsAndInApps;

    /**
     * billing is created first because Checkout.forActivity takes it. start() and
     * createPurchaseFlow come before the inventory loads and before any request that uses
     * getPurchaseFlow(). scanForActivity unwraps the Main context to an Activity.
     */
    public BillingManager(final WeakReference<Main> weakReference) {
        this.weakReference = weakReference;

        createBillingService();

        checkout = Checkout.forActivity(scanForActivity(weakReference.get()), billing);
        checkout.start();
        checkout.createPurchaseFlow(new PurchaseListener());

        Inventory inventory = checkout.makeInventory();

        // Three separate loads each ask for all purchases plus one SKU of one type, and each
        // callback stores the product of that type. The third asks for loveSubAndInAppId as a
        // subscription.
        inventory.load(Inventory.Request.create()
                        .loadAllPurchases()
                        .loadSkus(ProductTypes.IN_APP, loveInAppId),
                new InAppInventoryCallback()
        );

        inventory.load(Inventory.Request.create()
                        .loadAllPurchases()
                        .loadSkus(ProductTypes.SUBSCRIPTION, loveSubId),
                new SubInventoryCallback()
        );

        inventory.load(Inventory.Request.create()
                        .loadAllPurchases()
                        .loadSkus(ProductTypes.SUBSCRIPTION, loveSubAndInAppId),
                new SubAndInAppInventoryCallback()
        );
    }

    /**
     * Forwards the result to Checkout so a pending purchase flow can finish and reach
     * PurchaseListener; any exception is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.d(TAG, "onActivityResult: " + requestCode);

            checkout.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only reports whether requestCode belongs to a purchase flow known to checkout. It does not
     * forward the result, so onActivityResult is still needed. Returns false when there is no such
     * flow or on any exception.
     */
    public boolean handleActivityResult(int requestCode, int resultCode) {
        try {
            Log.d(TAG, "handleActivityResult");

            PurchaseFlow flow = checkout.getPurchaseFlow(requestCode);
            if (flow != null) {
                Log.d(TAG, "handleActivityResult: " + requestCode);

                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * First step of the chain: looks through all in-app purchases for a PURCHASED loveInAppId. A
     * match activates pro and stops the chain. No match, or an error reply, falls through to
     * checkSubPurchases. An exception thrown while sending the request is ignored and ends the
     * chain with no change.
     */
    public void checkPurchases() {
        Log.d(TAG, "checkPurchases");
        if (billing == null) {
            createBillingService();
        }

        try {
            billing.getRequests().getAllPurchases(ProductTypes.IN_APP, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {
                    for (Purchase purchase : result.list) {
                        Log.d(TAG, "Checking Purchases sku - " + purchase.sku);
                        Log.d(TAG, "Checking Purchases state - " + purchase.state);

                        // Any state other than PURCHASED is skipped, so only completed purchases
                        // unlock anything.
                        if (purchase.state != Purchase.State.PURCHASED) {
                            continue;
                        }

                        if (purchase.sku.equals(loveInAppId)) {
                            Log.d(TAG, "We have Purchase");

                            // Both the in-memory flag and the stored pro_activated value are set
                            // before makePro, which acts only when a flag is true.
                            Constants.proActivated = true;
                            Constants.localDataBase.putBoolean("pro_activated", true);

                            makePro();

                            return;
                        }
                    }

                    checkSubPurchases();
                }

                @Override
                public void onError(int response, @Nonnull Exception e) {
                    checkSubPurchases();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Separate check for the combined subscription id. A match sets
     * Constants.subscriptionActivated, which is not persisted here, and calls makeSubscribed. An
     * error clears the flag, but an empty or non-matching list leaves it as it was.
     */
    public void checkSubAndInAppPurchases() {
        try {
            Log.d(TAG, "checkSubAndInAppPurchases");
            if (billing == null) {
                createBillingService();
            }

            billing.getRequests().getAllPurchases(ProductTypes.SUBSCRIPTION, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {
                    for (Purchase purchase : result.list) {
                        Log.d(TAG, "Checking Purchases sku - " + purchase.sku);
                        Log.d(TAG, "Checking Purchases state - " + purchase.state);

                        if (purchase.state != Purchase.State.PURCHASED) {
                            continue;
                        }

                        Log.d(TAG, "Checking Subscription and InApp");
                        if (purchase.sku.equals(loveSubAndInAppId)) {
                            Log.d(TAG, "We have Subscription and InApp");

                            Constants.subscriptionActivated = true;

                            makeSubscribed();

                            break;
                        }
                    }
                }

                @Override
                public void onError(int response, @Nonnull Exception e) {
                    Constants.subscriptionActivated = false;
                }
            });
        } catch (Exception e) {
            Constants.subscriptionActivated = false;
        }
    }

    /**
     * Final step of the checkPurchases chain. A PURCHASED loveSubId subscription activates pro the
     * same way the in-app path does. Otherwise, and on any error, the app is switched to the free
     * state with ads.
     */
    public void checkSubPurchases() {
        try {
            Log.d(TAG, "checkSubPurchases");
            if (billing == null) {
                createBillingService();
            }

            billing.getRequests().getAllPurchases(ProductTypes.SUBSCRIPTION, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {
                    for (Purchase purchase : result.list) {
                        Log.d(TAG, "Checking Purchases sku - " + purchase.sku);
                        Log.d(TAG, "Checking Purchases state - " + purchase.state);

                        if (purchase.state != Purchase.State.PURCHASED) {
                            continue;
                        }

                        Log.d(TAG, "Checking Subscription");
                        if (purchase.sku.equals(loveSubId)) {
                            Log.d(TAG, "We have Subscription");

                            Constants.proActivated = true;
                            Constants.localDataBase.putBoolean("pro_activated", true);

                            makePro();

                            return;
                        }
                    }

                    makeFree();
                }

                @Override
                public void onError(int response, @Nonnull Exception e) {
                    makeFree();
                }
            });
        } catch (Exception ignored) {
            makeFree();
        }
    }

    /**
     * Returns the SKUs cached by the matching inventory callback. Before loading completes, or
     * after it failed, the null product throws and an empty list is returned.
     */
    public List<Sku> getAllPaymentSkus() {
        try {
            List<Sku> productList = inApps.getSkus();
            Log.d(TAG, "Skus: " + productList.size());

            return productList;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern for the product stored by SubInventoryCallback.
     */
    public List<Sku> getAllSubsSkus() {
        try {
            List<Sku> productList = subs.getSkus();
            Log.d(TAG, "Sub Skus: " + productList.size());

            return productList;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern for the product loaded with loveSubAndInAppId.
     */
    public List<Sku> getAllSubsAndInAppsSkus() {
        try {
            List<Sku> productList = subsAndInApps.getSkus();
            Log.d(TAG, "Sub and InApp Skus: " + productList.size());

            return productList;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Starts the in-app purchase of loveInAppId once checkout is ready. The outcome arrives
     * through onActivityResult and then PurchaseListener.
     */
    public void requestPayment() {
        Log.d(TAG, "requestPayment");

        // Captured in a final local, so the anonymous listener reads the id as it was when the
        // request was made.
        final String inAppId = loveInAppId;
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.IN_APP, inAppId, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Same flow as requestPayment, buying loveSubId as a subscription.
     */
    public void requestSubPayment() {
        Log.d(TAG, "requestSubPayment");

        final String subId = loveSubId;
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.SUBSCRIPTION, subId, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Buys the combined id as a subscription; on success PurchaseListener sets the subscription
     * flag rather than pro.
     */
    public void requestSubAndInAppPayment() {
        Log.d(TAG, "requestSubAndInAppPayment");

        final String subId = loveSubAndInAppId;
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.SUBSCRIPTION, subId, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Stops the checkout started in the constructor.
     */
    public void onDestroy() {
        checkout.stop();
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. An
     * Activity is returned at once, and a null or non-wrapper context yields null.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Billing uses Main as its context. The public key is read from the love_public string
     * resource only when the library asks for it, through whatever Main the reference holds at
     * that time.
     */
    private void createBillingService() {
        billing = new Billing(weakReference.get(), new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return weakReference.get().getString(R.string.love_public);
            }
        });
    }

    /**
     * Unlocks paid features on Main when either flag is set. It hides ads, allows user-chosen
     * rotation unless landscape_off is stored, updates the menu, and hides the pro badges on the
     * equalizer and cast controls. A null toolbarHeaderView or innerContainerView, or a collected
     * Main, throws and skips the remaining steps.
     */
    public void makePro() {
        Log.d(TAG, "makePro");
        try {
            if (Constants.proActivated || Constants.subscriptionActivated) {
                weakReference.get().hideAdIfNeeded();

                if (!Constants.localDataBase.getBoolean("landscape_off")) {
                    weakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                if (weakReference.get().menuView != null) {
                    weakReference.get().menuView.userDonated();
                    weakReference.get().menuView.configPro();
                }

                if (weakReference.get().toolbarHeaderView.equalizerPro != null) {
                    weakReference.get().toolbarHeaderView.equalizerPro.setVisibility(View.GONE);
                }

                if (weakReference.get().innerContainerView.equalizerPro != null) {
                    weakReference.get().innerContainerView.equalizerPro.setVisibility(View.GONE);
                }

                if (weakReference.get().toolbarHeaderView.castPro != null) {
                    weakReference.get().toolbarHeaderView.castPro.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing unless subscriptionActivated is true. It runs makePro for the shared unlocks
     * and then updates the radio page.
     */
    public void makeSubscribed() {
        try {
            if (Constants.subscriptionActivated) {
                Log.d(TAG, "makeSubscribed");

                makePro();

                weakReference.get().radioPage.makeSubscribed();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts initAdIfNeeded to Main's UI thread, so it runs there whichever thread calls makeFree.
     */
    private void makeFree() {
        try {
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weakReference.get().initAdIfNeeded();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives completed purchases from the purchase flow. Either combined id sets only the
     * subscription flag. Every other SKU, unknown ones included, persists pro_activated and sets
     * proActivated. Errors are ignored, so a failed or cancelled purchase changes nothing.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            Log.d(TAG, "Purchase for 528 - " + purchase.sku);

            if (purchase.sku.equals(loveSubAndInAppId)) {
                Log.d(TAG, "Purchase Subscription and InApp - " + purchase.sku);

                Constants.subscriptionActivated = true;

                makeSubscribed();
            } else if (purchase.sku.equals(pureSubAndInAppId)) {
                Log.d(TAG, "Purchase Subscription and InApp - " + purchase.sku);

                Constants.subscriptionActivated = true;

                makeSubscribed();
            } else if (purchase.sku.equals(loveSubId)) {
                Constants.localDataBase.putBoolean("pro_activated", true);
                Constants.proActivated = true;

                makePro();
            } else if (purchase.sku.equals(pureSubId)) {
                Log.d(TAG, "Purchase Subscription - " + purchase.sku);

                Constants.localDataBase.putBoolean("pro_activated", true);
                Constants.proActivated = true;

                makePro();
            } else {
                Log.d(TAG, "Purchase In App - " + purchase.sku);

                Constants.localDataBase.putBoolean("pro_activated", true);
                Constants.proActivated = true;

                makePro();
            }
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
        }
    }

    /**
     * Stores the IN_APP product from the first inventory load, which getAllPaymentSkus then reads.
     */
    private class InAppInventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            try {
                Log.d(TAG, "InAppInventoryCallback onLoaded");

                Inventory.Product product = products.get(ProductTypes.IN_APP);
                inApps = product;

                Log.d(TAG, "Skus: " + inApps.getSkus().size());
            } catch (Exception ignored) {
            }
        }
    }

    private class SubInventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            try {
                Log.d(TAG, "SubInventoryCallback onLoaded");

                Inventory.Product product = products.get(ProductTypes.SUBSCRIPTION);
                subs = product;

                Log.d(TAG, "Sub Skus: " + subs.getSkus().size());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the SUBSCRIPTION product because the combined id was requested as a subscription; it
     * is kept apart from subs.
     */
    private class SubAndInAppInventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            try {
                Log.d(TAG, "SubAndInAppInventoryCallback onLoaded");

                Inventory.Product product = products.get(ProductTypes.SUBSCRIPTION);
                subsAndInApps = product;

                Log.d(TAG, "Sub and InApp Skus: " + subsAndInApps.getSkus().size());
            } catch (Exception ignored) {
            }
        }
    }
}
