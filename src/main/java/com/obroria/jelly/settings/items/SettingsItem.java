/*
 * Base for one row in a settings list. addToLayout inflates the row's layout, and setupView fills
 * the title and subtitle from the subclass's string resource ids and wires a click on the whole
 * row to doAction. Subclasses supply the action, the strings and, if needed, a different layout.
 * All of them share one private "settings" preferences file and a Helper for showing alerts.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.fragments.AlertFragment;

public abstract class SettingsItem {
	
	/**
	 * The screen hosting the rows implements this, so an item can show a titled alert and get the
	 * chosen button back through the listener.
	 */
	public static interface Helper {
		void presentAlertDialog(int title_res_id, int body_res_id, AlertFragment.Listener listener);
	}

	protected Context context;
	protected SharedPreferences preferences;
	protected Helper helper;
	
	public SettingsItem(Context context, Helper helper) {
		this.context = context;
		// Every item opens the same "settings" file, so keys written by one item are visible to
		// the others.
		this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		this.helper = helper;
	}
	
	public void addToLayout(LinearLayout layout) {
		// With attachToRoot false, the parent's layout params apply without adding the view yet,
		// and addView runs only after setupView has filled it.
		View view = LayoutInflater.from(layout.getContext()).inflate(this.getLayout(), layout, false);
		this.setupView(view);
		layout.addView(view);
	}
	
	protected void setupView(View view) {
		// A resource id of 0 means no text, so the title keeps whatever the layout holds.
		if (this.getTitle() > 0) {
			((TextView)view.findViewById(R.id.settings_item_title)).setText(this.getTitle());
		}
		if (this.getSubtitle() > 0) {
			((TextView)view.findViewById(R.id.settings_item_subtitle)).setText(this.getSubtitle());
		} else {
			// GONE, not INVISIBLE, means an item without a subtitle takes up no space for it.
			view.findViewById(R.id.settings_item_subtitle).setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				SettingsItem.this.doAction(view);
			}
		});
	}
	
	protected abstract void doAction(View view);
	
	protected int getLayout() {
		return R.layout.settings_item;
	}
	
	protected abstract int getTitle();
	protected abstract int getSubtitle();

}
