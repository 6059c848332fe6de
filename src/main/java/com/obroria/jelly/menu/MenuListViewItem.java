/*
 * Base for one menu row. It holds a title string resource, an icon and an optional promo drawable,
 * binds them into a row view, and leaves the tap action and an identifying string to subclasses.
 * verifyAndClick either runs that action or, when endOnClick(true) was set, finishes the activity
 * and hands back the item's menu ID as its result.
 */
package com.obroria.jelly.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;

public abstract class MenuListViewItem {
	/**
	 * These are resource IDs; a promo of 0 means no promo image is shown.
	 */
	private int title, icon = 0, promo = 0;
	protected Boolean hasSeparator = false, endActivity = false;

	public MenuListViewItem(int title, int icon) {
		super();
		this.title = title;
		this.icon = icon;
	}
	
	public MenuListViewItem(int title, int icon, int promo) {
		super();
		this.title = title;
		this.icon = icon;
		this.promo = promo;
	}
	
	public void adaptView(View view){
		TextView titleTextview = (TextView) view.findViewById(R.id.menu_item_title);
		titleTextview.setText(title);
		titleTextview.setTextColor(getTextcolor(view.getContext()));
		ImageView iconImageView = (ImageView) view.findViewById(R.id.menu_item_icon);
		// Uses the getters, so a subclass that overrides getIcon or getPromo changes what is
		// drawn.
		iconImageView.setImageResource(getIcon());
		ImageView promoImageView = (ImageView) view.findViewById(R.id.menu_item_promo);
		// Looked up without a null check, unlike the promo view, so every layout an item uses must
		// contain a separator view.
		View separatorView = view.findViewById(R.id.separator);
		if (promoImageView != null) {
			if(getPromo()!= 0){
				promoImageView.setImageResource(getPromo());
				promoImageView.setVisibility(View.VISIBLE);
			}
			else{
				promoImageView.setVisibility(View.GONE);
			}
		}
		
		if(hasSeparator)
			separatorView.setVisibility(View.VISIBLE);
		else
			separatorView.setVisibility(View.GONE);
	}
	
	public abstract void onClick(Activity activity);
	
	/**
	 * The adapter uses this value both to inflate rows and to assign view types; override it to
	 * use a different row layout.
	 */
	public int layoutID(){
		return R.layout.menu_item;
	}

	protected void setIcon(int icon) {
		this.icon = icon;
	}

	public int getTitle() {
		return title;
	}
	
	public int getIcon() {
		return icon;
	}

	public int getPromo() {
		return promo;
	}
	
	protected void setPromo(int promo) {
		this.promo = promo;
	}
	public int getTextcolor(Context c){
		return c.getResources().getColor(R.color.text_white);
	}
	
	public abstract String getMenuId();

	public void endOnClick(Boolean endActivity) {
		this.endActivity = endActivity;
	}
	
	public void verifyAndClick(Activity activity) {
		if(endActivity)
			finishActivityWithResult(activity, getMenuId());
		else
			onClick(activity);
	}
	
	/**
	 * The menu ID travels under the extra key "menu-result" with RESULT_OK, and then the activity
	 * closes.
	 */
	public static void finishActivityWithResult(Activity activity, String menuResult){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("menu-result", menuResult);
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}
	
	@Override
	public String toString() {
		// Appends the title's resource ID, which is a number, not its text.
		return super.toString() + " " + title;
	}
	
	public Boolean getHasSeparator() {
		return hasSeparator;
	}
}
