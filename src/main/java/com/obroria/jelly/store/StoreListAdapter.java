/*
 * Shows a store list of purchasable items, optionally followed by up to two extra rows offering
 * credits for a Facebook invite and a Facebook post. The two flags are computed once at
 * construction and again on every notifyDataSetChanged, and getCount, getItem and getView all rely
 * on the extra rows sitting after the last store item, invite first. Each row reuses the same
 * layout, filling name, description, icon and the button's click handler for whichever kind of row
 * its position maps to.
 */
package com.obroria.jelly.store;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.user.facebook.FacebookUtil;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class StoreListAdapter extends BaseAdapter {

	private AwardPresentingActivity							awardPresentingActivity;
	private List<StoreItem>									storeItems;
	/**
	 * True when the matching extra row is appended after the store items; each adds one to
	 * getCount.
	 */
	private boolean showFacebookInvite;
	private boolean showFacebookPost;
	
	public StoreListAdapter(AwardPresentingActivity awardPresentingActivity, List<StoreItem> storeItems) {
		this.awardPresentingActivity = awardPresentingActivity;
		this.storeItems = storeItems;
		// award 2: Facebook invite, award 1: Facebook post
		showFacebookInvite = FacebookUtil.isAvailableForAward(awardPresentingActivity.getActivity(), 2);
		showFacebookPost = FacebookUtil.isAvailableForAward(awardPresentingActivity.getActivity(), 1);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The flags are refreshed before super so the list, when it redraws, sees a getCount that
		// matches the current award availability.
		showFacebookInvite = FacebookUtil.isAvailableForAward(awardPresentingActivity.getActivity(), 2);
		showFacebookPost = FacebookUtil.isAvailableForAward(awardPresentingActivity.getActivity(), 1);
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// With 3 items and both flags true this gives 5 rows: positions 0 to 2 are items, 3 is the
		// invite and 4 is the post.
		return storeItems.size() + (showFacebookInvite ? 1 : 0) + (showFacebookPost ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Extra Facebook rows have no StoreItem, so the adapter itself is returned for them.
		if (position >= storeItems.size()) {
			return this;
		}
		return storeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final Context context = parent.getContext();
		
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false);
		}
		
		// Every bind looks the views up and resets the name margins to 5dp on top (10px at density
		// 2) and 0 below, so a recycled row starts from the same spacing whichever kind of row it
		// showed before.
		TextView nameView = (TextView) view.findViewById(R.id.store_item_name);
		TextView descriptionView = (TextView) view.findViewById(R.id.store_item_description);
		ImageView iconView = (ImageView) view.findViewById(R.id.store_item_icon);
		View buttonView = view.findViewById(R.id.store_item_button);
		
		((ViewGroup.MarginLayoutParams) nameView.getLayoutParams()).topMargin = (int)(5 * parent.getContext().getResources().getDisplayMetrics().density);
		((ViewGroup.MarginLayoutParams) nameView.getLayoutParams()).bottomMargin = 0;
		
		final boolean facebookInvite = position == storeItems.size() && showFacebookInvite;
		// The post row sits at storeItems.size() when the invite is hidden and at size() + 1 when
		// it is shown; the !facebookInvite check stops both matching the same position.
		final boolean facebookPost = (position == storeItems.size() || position == storeItems.size() + 1) && showFacebookPost && !facebookInvite;
		if (facebookPost) {
			nameView.setText(R.string.facebook_post_title);
			String pre = context.getString(R.string.facebook_post_description_pre);
			String n = context.getString(R.string.facebook_post_description_post, context.getResources().getInteger(R.integer.credits_for_facebook_post));
			String post = context.getString(R.string.facebook_post_description_post_2);
			Spannable span = new SpannableString(pre + n + post);
			// Only the middle part n, the credit count text, is coloured and bolded; with pre of
			// length 6 and n of length 10 the spans cover characters 6 to 16.
			span.setSpan(getBlueSpan(context), pre.length(), pre.length() + n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(getBoldSpan(), pre.length(), pre.length() + n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			descriptionView.setText(span);
			iconView.setImageResource(R.drawable.facebook_share_store_ico);
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The configured post link wins; when it is absent or empty the built-in store
					// link is used instead.
					String link = Jelly.config().getJSON().optString("facebook_post_url");
					if (link == null || link.isEmpty()) {
						link = "https://play.google.com/store/apps/details?id=com.obroria.jelly&referrer=utm_source%3Dfacebook%26utm_medium%3Dpost%26utm_term%3Dpost_to_wall%26utm_content%3Dpost%26utm_campaign%3Dfacebook_post";
					}
					String picture = getFacebookPictureUrl();
					Bundle params = new Bundle();
				    params.putString("name", context.getString(R.string.facebook_post_query_name));
				    params.putString("caption", context.getString(R.string.facebook_post_query_caption));
				    params.putString("description", context.getString(R.string.facebook_post_query_description));
				    params.putString("link", link);
				    params.putString("picture", picture);
				}
			});
		} else if (facebookInvite) {
			nameView.setText(R.string.facebook_invite_title);
			String pre = context.getString(R.string.facebook_invite_description_pre);
			String n = context.getString(R.string.facebook_invite_description_post, context.getResources().getInteger(R.integer.credits_for_facebook_invites));
			String post = context.getString(R.string.facebook_invite_description_post_2);
			Spannable span = new SpannableString(pre + n + post);
			span.setSpan(getBlueSpan(context), pre.length(), pre.length() + n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(getBoldSpan(), pre.length(), pre.length() + n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			descriptionView.setText(span);
			

			iconView.setImageResource(R.drawable.facebook_share_store_ico);
			
			buttonView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			// Reached only for positions below storeItems.size(), because getCount adds rows only
			// for the flags that are set.
			final StoreItem storeItem = storeItems.get(position);

			nameView.setText(storeItem.getName());
			descriptionView.setText(storeItem.getDescription());
			iconView.setImageResource(storeItem.getIcon());
			
			buttonView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Buying gets the activity's award presenter so the item can present its
					// result.
					storeItem.buy(parent.getContext(), awardPresentingActivity.getAwardPresenter());
				}
			});
			
			// Called last so the item can adjust the row after the shared fields are filled.
			storeItem.decorateStoreListItemView(view);
		}
		return view;
	}
	
	/**
	 * Picks one entry of the configured picture array uniformly at random; a missing or empty
	 * array, or an empty chosen entry, falls back to the built-in picture address.
	 */
	private String getFacebookPictureUrl() {
		JSONArray urls = Jelly.config().getJSON().optJSONArray("facebook_post_pictures");
		String url = null;
		if (urls != null && urls.length() > 0) {
			int position = new Random().nextInt(urls.length());
			url = urls.optString(position);
		}
		if (url == null || url.isEmpty()) {
			url = "http://www.games-studio.example/jelly/facebook/03.jpg";
		}
		return url;
	}
	
	private ForegroundColorSpan getBlueSpan(Context context) {
		// Built from the app's colour resource each time, so every span gets its own instance.
		return new ForegroundColorSpan(context.getResources().getColor(R.color.jelly_blue));
	}
	
	private StyleSpan getBoldSpan() {
		return new StyleSpan(Typeface.BOLD);
	}	
}
