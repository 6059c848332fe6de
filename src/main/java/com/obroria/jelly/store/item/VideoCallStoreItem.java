/*
 * Describes a consumable store item whose SKU ends in a day count after a fixed prefix. The
 * constructor parses that count once, and it then feeds the description and quantity text, while
 * the name, icons, units and product-list key stay fixed.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.R;

public class VideoCallStoreItem extends ConsumableStoreItem {

	private static final String BASE_SKU = "com.obroria.jelly.videocall.";
	private String sku;
	private int numDays;

	/**
	 * Accepts a SKU only if it contains the prefix and the rest parses to a positive int, so
	 * "com.obroria.jelly.videocall.0" is rejected. Any exception, including one from a null SKU,
	 * gives false.
	 */
	public static boolean doesSKUMatch(String sku) {
		try {
			return getNumDaysFromSKU(sku) > 0;
		} catch (Exception ex) {}

		return false;
	}

	/**
	 * For example, "com.obroria.jelly.videocall.30" gives 30. A missing prefix throws here, and a
	 * non-numeric suffix throws NumberFormatException.
	 */
	private static int getNumDaysFromSKU(String sku) throws Exception {
		if (!sku.contains(BASE_SKU)) throw new Exception("Not a video call sku");

		return Integer.parseInt(sku.substring(BASE_SKU.length(), sku.length()));
	}

	public VideoCallStoreItem(Context context, String sku) {
		super(context);

		this.sku = sku;

		try {
			// If parsing fails, the exception is only printed and numDays keeps its default of 0,
			// so the description and quantity show 0.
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
		return context.getString(R.string.store_video_call_name);
	}

	@Override
	public CharSequence getDescription() {
		return context.getString(R.string.store_video_call_description, numDays);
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
		return "video_call";
	}

	@Override
	public int getUnits() {
		return R.string.store_video_call_units;
	}

}
