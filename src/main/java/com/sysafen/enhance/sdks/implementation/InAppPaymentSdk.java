package com.sysafen.enhance.sdks.implementation;

import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.inapppayment.InAppPaymentConsumeCallback;
import com.sysafen.enhance.sdks.implementation.inapppayment.InAppPaymentPurchaseCallback;
import com.sysafen.enhance.sdks.implementation.inapppayment.Product;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides support for in-app payments.  Any connector of this type should extend this instead of
 * the Sdk superclass.
 *
 */
public abstract class InAppPaymentSdk extends Sdk {

    /**
     * Keyed by SKU, so adding a product whose SKU already exists replaces it.
     */
    private Map<String, Product> allProducts = new HashMap<String, Product>();

    /**
     * Only one pending purchase and one pending consume are tracked. A new init call replaces the
     * listener, so an earlier pending listener is never called.
     */
    private InAppPaymentPurchaseCallback m_purchaseCallbacks;
    private InAppPaymentConsumeCallback m_consumeCallbacks;
    private String m_purchaseSku;
    private String m_consumeSku;
    /**
     * Set by the first init call and never cleared here. After that, the "must call init" error is
     * not logged again.
     */
    private boolean m_purchaseCallbacksArmed;
    private boolean m_consumeCallbacksArmed;
    /**
     * Latch for reportAvailability; m_available stays false until the first report.
     */
    private boolean m_availabilityReported;
    private boolean m_available;

    /**
     * Attempts to purchase the provided SKU with the payment provider.
     * <p/>
     * The implementation must call "initPurchaseCallbacks" at its start.
     * <p/>
     * After deciding that the purchase was successful or unsuccessful, one shall call the
     * "onPurchaseSuccess" and "onPurchaseFailed" methods respectively.
     */
    public abstract void attemptPurchase(InAppPaymentPurchaseCallback listener, String sku);

    /**
     * Attempt to consume a consumable purchase of the provided SKU with the payment provider.
     * <p/>
     * The implementation must call "initConsumeCallbacks" at its start.
     * <p/>
     * After deciding that the consumption was successful or unsuccessful, one shall call the
     * "onConsumeSuccess" and "onConsumeFailed" methods respectively.
     */
    public abstract void consume(InAppPaymentConsumeCallback listener, String sku);

    @Override
    public final String getSdkType() {
        return "InAppPayment";
    }

    /**
     * Get a Product for a given SKU, or null if the SKU does not exist.
     */
    public final Product getProduct(String sku) {
        // Unknown SKUs and missing products both return null.
        if(allProducts.containsKey(sku)) {
            return allProducts.get(sku);
        }
        return null;
    }

    /**
     * If true, then a product with the given SKU is known to this SDK.
     */
    public boolean hasSku(String sku) {
        return allProducts.containsKey(sku);
    }

    /**
     * Records whether the SDK is available and dispatches "onIAPAvailable" if it is.  Only the
     * first call has any effect.
     */
    protected final void reportAvailability(boolean available) {
        // Only the first report counts. reportAvailability(false) followed by
        // reportAvailability(true) leaves isAvailable false, and no event is sent.
        if (!m_availabilityReported) {
            m_availabilityReported = true;
            m_available = available;
            if (available) {
                Enhance.dispatchEventToApp("onIAPAvailable");
            }
        }
    }

    /**
     * This method should be called within the attemptPurchase method in order to pass the
     * callback listener and sku param to the SDK.
     */
    protected final void initPurchaseCallbacks(
        InAppPaymentPurchaseCallback listener,
        String sku
    ) {
        logDebug(
            "initPurchaseCallbacks, callbacks defined: " + (listener != null) + ", sku: " + sku
        );
        // The listener may be null; the success and failure paths then only log.
        m_purchaseCallbacksArmed = true;
        m_purchaseCallbacks = listener;
        m_purchaseSku = sku;
    }

    /**
     * This method should be called within the "consume" method in order to pass the callback
     * listener and sku param to the SDK.
     */
    protected final void initConsumeCallbacks(
        InAppPaymentConsumeCallback listener,
        String sku
    ) {
        logDebug("initConsumeCallbacks, callbacks defined: " + (listener != null) + ", sku: " + sku);
        m_consumeCallbacksArmed = true;
        m_consumeCallbacks = listener;
        m_consumeSku = sku;
    }

    /**
     * Removes all SKUs from the SDK's memory.
     */
    protected final void removeAllProducts() {
        if(allProducts != null) {
            allProducts.clear();
        }
    }

    /**
     * Adds the given products to the SDK's knowledge of purchasable SKUs.
     */
    protected final void addProducts(List<Product> products) {
        // A null list is ignored. A null element in the list throws NullPointerException on p.sku.
        if(products != null) {
            if(allProducts == null) {
                allProducts = new HashMap<String, Product>();
            }
            for (Product p : products) {
                allProducts.put(p.sku, p);
            }
        }
    }

    /**
     * Sends the serialized products to the app.  This method should be called after the products
     * have been added.
     */
    protected final void commitProducts() {
        // Serializes the whole map, keyed by SKU, including products added earlier, so call this
        // after addProducts.
        final String productsCache = getProductsCache();
        Bundle b = new Bundle();
        b.putString("allProductsCache", productsCache);
        // The SDK ID lets the app tell which payment connector sent the cache.
        b.putString("sdkId", this.getSdkId());
        Enhance.dispatchEventToApp("onIAPAllProductsCache", b);
    }

    private String getProductsCache() {
        Gson json = new Gson();
        return json.toJson(allProducts);
    }

    /**
     * Callback for "attemptPurchase" methods to report successful purchases.
     * If initPurchaseCallbacks was called, this method calls onPurchaseSuccess on the
     * purchaseListener object, then calls updateAndCacheAllProducts.
     */
    public void onPurchaseSuccess() {
        logDebug("onPurchaseSuccess for sku: " + m_purchaseSku);
        if (m_purchaseCallbacksArmed) {
            if (m_purchaseCallbacks != null) {
                logDebug("report onPurchaseSuccess");
                m_purchaseCallbacks.onPurchaseSuccess();
                // The listener is cleared after one call. A repeated success or failure report
                // then only logs "no callbacks defined".
                m_purchaseCallbacks = null;
            } else {
                logDebug("no callbacks defined");
            }
        } else {
            logError(
                "ERROR, you must call initPurchaseCallbacks() at the start of attemptPurchase()"
            );
        }
        // The refresh runs even when no listener was set or init was skipped. It runs only on
        // success, not on failure.
        updateAndCacheAllProducts();
    }

    /**
     * Callback for "attemptPurchase" methods to report failed purchases.
     * If initPurchaseCallbacks was called, this method calls onPurchaseFailed on the
     * purchaseListener object.
     */
    public void onPurchaseFailed() {
        logDebug("onPurchaseFailed for sku: " + m_purchaseSku);
        if (m_purchaseCallbacksArmed) {
            if (m_purchaseCallbacks != null) {
                logDebug("report onPurchaseFailed");
                m_purchaseCallbacks.onPurchaseFailed();
                m_purchaseCallbacks = null;
            } else {
                logDebug("no callbacks defined");
            }
        } else {
            logError("ERROR, you must call initPurchaseCallbacks() at the start of attemptPurchase()");
        }
    }

    /**
     * Callback for "consume" methods to report successful consumes.
     * If initConsumeCallbacks was called, this method calls onConsumeSuccess on the consumeListener object.
     */
    public void onConsumeSuccess() {
        logDebug("onConsumeSuccess for sku: " + m_consumeSku);
        if (m_consumeCallbacksArmed) {
            if (m_consumeCallbacks != null) {
                logDebug("report onConsumeSuccess");
                m_consumeCallbacks.onConsumeSuccess();
                m_consumeCallbacks = null;
            } else {
                logDebug("no callbacks defined");
            }
        } else {
            logError("ERROR, you must call initConsumeCallbacks() at the start of consume()");
        }
        // As with purchases, the refresh runs after a successful consume whatever the listener
        // state.
        updateAndCacheAllProducts();
    }

    /**
     * Callback for "consume" methods to report failed consumes.
     * If initConsumeCallbacks was called, this method calls onConsumeFailed on the consumeListener object.
     */
    public void onConsumeFailed() {
        logDebug("onConsumeFailed for sku: " + m_consumeSku);
        if (m_consumeCallbacksArmed) {
            if (m_consumeCallbacks != null) {
                logDebug("report onConsumeFailed");
                m_consumeCallbacks.onConsumeFailed();
                m_consumeCallbacks = null;
            } else {
                logDebug("no callbacks defined");
            }
        } else {
            logError("ERROR, you must call initConsumeCallbacks() at the start of consume()");
        }
    }

    /**
     * Rebuilds the SDK's products list.  Called after a successful purchase or consume.
     */
    protected abstract void updateAndCacheAllProducts();

    /**
     * fetch whether the payment sdk has reported itself as available
     *
     * @return the availability passed to the first reportAvailability call, false before that
     */
    public boolean isAvailable() {
        return m_available;
    }

    /**
     * Not enabled by SdkCollection.include, so enable must be called elsewhere.
     */
    @Override
    public boolean autoEnable() {
        return false;
    }
}
