/*
 * Models a consumable store item for video messages whose SKU ends in a day count after a fixed
 * prefix. The constructor parses that count once. It then drives the formatted description and the
 * quantity string, while the name, icon, units and product-list key stay constant.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.R;

public class VideoMessageStoreItem extends ConsumableStoreItem {

	private static final String BASE_SKU = "com.obroria.jelly.dmessages.";
	private String sku;
	private int numDays;

	/**
	 * True only for a SKU that holds the prefix with a positive integer after it. Parse errors and
	 * a null SKU are caught and give false.
	 */
	public static boolean doesSKUMatch(String sku) {
		try {
			return getNumDaysFromSKU(sku) > 0;
		} catch (Exception ex) {}

		return false;
	}

	/**
	 * For example, "com.obroria.jelly.dmessages.7" gives 7. Everything after the prefix must be
	 * digits, or parseInt throws.
	 */
	private static int getNumDaysFromSKU(String sku) throws Exception {
		if (!sku.contains(BASE_SKU)) throw new Exception("Not a video message sku");

		return Integer.parseInt(sku.substring(BASE_SKU.length(), sku.length()));
	}

	public VideoMessageStoreItem(Context context, String sku) {
		super(context);

		this.sku = sku;

		try {
			// A malformed SKU is logged and leaves numDays at 0 rather than failing construction,
			// so the item still builds but reports 0 days.
			numDays = getNumDaysFromSKU(sku);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void award() {
		consumeAward();
	}

	@Override
	public String getSKU() {
		return sku;
	}

	@Override
	public String getName() {
		return context.getString(R.string.store_video_message_name);
	}

	@Override
	public CharSequence getDescription() {
		return context.getString(R.string.store_video_message_description, numDays);
	}

	@Override
	public String getQuantity() {
		return String.valueOf(numDays);
	}

	@Override
	public int getAward() {
		return R.drawable.store_ico_video;
	}

	@Override
	public int getIcon() {
		return R.drawable.store_ico_video;
	}

	@Override
	public String getProductList() {
		return "direct_video_message";
	}

	@Override
	public int getUnits() {
		return R.string.store_video_message_units;
	}

}
