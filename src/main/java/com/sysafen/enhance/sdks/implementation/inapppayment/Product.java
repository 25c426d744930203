/*
 * Holds one store product's type, SKU and price data, and collects its purchase tokens; each
 * distinct token added raises the item count, so the count equals the number of unique tokens.
 */
package com.sysafen.enhance.sdks.implementation.inapppayment;

import java.util.ArrayList;
import java.util.List;

public class Product {
	public static final String TYPE_INAPP = "inapp";
	public static final String TYPE_SUBS = "subs";

	public String type;		// "inapp" or "subs"
	public String extraType = "";
	public String sku;

	public String localisedPrice;
	public String priceCurrencyCode;
	public long priceAmountMicros;

	public transient String title;
	public transient String description;
	private int itemCount = 0;

	private transient List<String> purchaseTokens;

	public Product(String type, String sku) {
		this.type = type;
		this.sku = sku;
		purchaseTokens = new ArrayList<String>();
	}

	/**
	 * A duplicate token is ignored, so adding the same token twice leaves the count at one.
	 */
	public void addPurchaseToken(String token) {
		if(!purchaseTokens.contains(token)) {
			purchaseTokens.add(token);
			itemCount++;
		}
	}

	public String getFirstPurchaseToken() {
		if(purchaseTokens != null && purchaseTokens.size() == 0)
			return null;

		return purchaseTokens.get(0);
	}

	public int getItemCount() {
		return itemCount;
	}
}
