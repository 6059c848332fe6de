/*
 * Adds a checkbox to a settings row and keeps it in step with a boolean that subclasses read and
 * write. setupView first sets the checkbox to match isSettingChecked, then attaches a listener
 * that saves each change. It disables the box when isSettingAvailable is false. A tap on the row
 * toggles the box and saves its new state.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.util.views.CheckBoxView;

public abstract class SwitchSettingsItem extends SettingsItem {

	public SwitchSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}

	@Override
	protected void setupView(View view) {
		super.setupView(view);
		CheckBoxView checkbox = (CheckBoxView)view.findViewById(R.id.settings_item_checkbox);
		// The box flips only on a mismatch, which brings it to the stored state. The listener is
		// attached afterwards, so this first flip does not go through it.
		if (checkbox.isChecked() != this.isSettingChecked()) {
			checkbox.toggleChecked();
		}
		checkbox.setListener(new CheckBoxView.Listener() {
			@Override
			public void checkBoxViewChangedChecked(CheckBoxView checkBoxView) {
				SwitchSettingsItem.this.setSettingChecked(checkBoxView.isChecked());
			}
		});
		if (!this.isSettingAvailable()) {
			checkbox.setEnabled(false);
			checkbox.setClickable(false);
		}
		View innerLayout = view.findViewById(R.id.settings_item_inner_layout);
		// setBackground exists from API 16, and older versions use setBackgroundDrawable to clear
		// the inner layout's background.
		if (Build.VERSION.SDK_INT > 15) {
			innerLayout.setBackground(null);
		} else
			innerLayout.setBackgroundDrawable(null);
	}
	
	@Override
	protected void doAction(View view) {
		CheckBoxView checkbox = (CheckBoxView)view.findViewById(R.id.settings_item_checkbox);
		// The box is flipped before it is read, so the saved value is the new state.
		checkbox.toggleChecked();
		this.setSettingChecked(checkbox.isChecked());
	}
	
	@Override
	protected int getLayout() {
		return R.layout.settings_item_switch;
	}
	
	public abstract boolean isSettingChecked();
	protected abstract void setSettingChecked(boolean isChecked);
	
	/**
	 * Subclasses override this to return false when the box should be shown but not be changeable.
	 */
	protected boolean isSettingAvailable() {
		return true;
	}

}
