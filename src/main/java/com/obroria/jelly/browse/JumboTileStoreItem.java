/*
 * Store item for a jumbo tile purchase whose day count is parsed from the digits after a fixed SKU
 * prefix. award posts the type and days to "iap" in the background and consumes the award only on
 * HTTP 200. setJumboTileInServer sends the same payload asynchronously and ignores the outcome.
 * The remaining getters expose the name, the day-count description, the quantity and the
 * drawables.
 */
package com.obroria.jelly.browse;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.item.ConsumableStoreItem;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class JumboTileStoreItem extends ConsumableStoreItem {
	private static final String BASE_SKU = "com.obroria.jelly.jumbo_tile_";
	private int numDays;
	private String sku;

	/**
	 * True only when the suffix parses to a positive int. A missing prefix, a non-numeric or empty
	 * suffix, or any other exception gives false.
	 */
	public static boolean doesSKUMatch(String sku) {
		try {
			return getNumDaysFromSKU(sku) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static int getNumDaysFromSKU(String sku) throws Exception {
		if (!sku.contains(BASE_SKU)) {
			throw new Exception("Not a jumbo tiles sku");
		}
		String daysString = sku.substring(BASE_SKU.length(), sku.length());
		// parseInt throws NumberFormatException on anything but an optionally signed integer, so
		// the prefix followed by "7" gives 7.
		return Integer.parseInt(daysString);
	}

	public JumboTileStoreItem(Context context, String sku) {
		super(context);
		this.sku = sku;
		try {
			// With an unparseable SKU the exception is only logged and numDays stays 0.
			numDays = getNumDaysFromSKU(sku);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void award() {
		new AsyncTask<Void, Void, Void>() {
			// Stays 0 if the request throws, so consumeAward is then skipped.
			int statusCode;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					JSONObject postData = new JSONObject();
					postData.put("type", "jumboTiles");
					postData.put("days", numDays);

					RequestSender requestSender = new RequestSender();
					HttpResponse response = requestSender.post("iap", postData);
					statusCode = response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (statusCode == 200) {
					consumeAward();
				}
			}
		}.execute();
	}

	/**
	 * If filling the JSON fails, the object is still sent with whatever fields were set. Both
	 * listeners are empty, so the outcome is ignored.
	 */
	public static void setJumboTileInServer(Context context, int numDays) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("type", "jumboTiles");
			jsonData.put("days", numDays);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestSender requestSender = new RequestSender();
		requestSender.postAsync(context, "iap", jsonData, new Response.Listener() {
			@Override
			public void onResponse(Object response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	@Override
	public String getSKU() {
		return sku;
	}

	@Override
	public String getName() {
		return context.getString(R.string.store_jumbo_tile_name);
	}

	@Override
	public CharSequence getDescription() {
		return context.getString(R.string.store_jumbo_tile_description, numDays);
	}

	@Override
	public String getQuantity() {
		return String.valueOf(numDays);
	}

	@Override
	public int getAward() {
		return R.drawable.store_jumbo_tile_award;
	}

	@Override
	public int getIcon() {
		return R.drawable.store_jumbo_tile_ico;
	}

	@Override
	public String getProductList() {
		return "jumbo_tile";
	}

	@Override
	public int getUnits() {
		return R.string.store_jumbo_online_units;
	}
}
