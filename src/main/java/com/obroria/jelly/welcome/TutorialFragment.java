/*
 * Builds one page of a welcome tutorial from the layout picked by the "index" argument, then fills
 * in its titles and image. onCreateView inflates layouts[index]. onViewCreated reads the same
 * argument again. For index 1 or 2 it sets the first title from a string resource, builds the
 * second title as a styled Spannable from four resource strings, and sets a page image. Index 0
 * keeps whatever its layout already contains.
 */
package com.obroria.jelly.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.typeface.CustomTypefaceSpan;
import com.obroria.jelly.util.typeface.JellyTypeface;

public class TutorialFragment extends Fragment {
	/**
	 * Indexed by the "index" argument, so valid values are 0 to 2; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int[] layouts = new int[] { R.layout.tutorial_1, R.layout.tutorial_2, R.layout.tutorial_2 };

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Requires an arguments Bundle; getInt returns 0 when "index" is absent, which selects the
		// first layout.
		View view = inflater.inflate(layouts[getArguments().getInt("index")], container, false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CustomTypefaceSpan regular = JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLT);
		@SuppressWarnings("unused")
		CustomTypefaceSpan bold = JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLTBold);
		CustomTypefaceSpan boldObl = JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLTBold);
		TextView title1 = (TextView) view.findViewById(R.id.tutorial_title_1);
		TextView title2 = (TextView) view.findViewById(R.id.tutorial_title_2);
		ImageView image = (ImageView) view.findViewById(R.id.tutorial_image);
		
		int index = getArguments().getInt("index");
		if (index == 1) {
			title1.setText(R.string.welcome_2_title_1);
			
			// Every piece, including the first, gets a leading space, so the pieces stay apart and
			// the whole title starts with a space.
			String text2 = " " + getActivity().getString(R.string.welcome_2_title_2);
			String text3 = " " + getActivity().getString(R.string.welcome_2_title_3);
			String text4 = " " + getActivity().getString(R.string.welcome_2_title_4);
			String text5 = " " + getActivity().getString(R.string.welcome_2_title_5);
	
			Spannable spannable;
			spannable = new SpannableString(text2+text3+text4+text5);
			// pos is the running end offset, and each span covers [pos - piece length, pos); for
			// example, pieces of lengths 4, 6, 3 and 5 give ranges [0,4), [4,10), [10,13) and
			// [13,18).
			int pos = 0;
			pos += text2.length();
			spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.jelly_green)), pos-text2.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pos += text3.length();
			spannable.setSpan(regular, pos-text3.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pos += text4.length();
			spannable.setSpan(boldObl, pos-text4.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pos += text5.length();
			// A span object can be attached to a Spannable only once, because setting it again
			// moves it, so the second use of regular goes through a new CharacterStyle wrapper.
			spannable.setSpan(CharacterStyle.wrap(regular), pos-text5.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title2.setText(spannable); 
			
			image.setImageResource(R.drawable.tutorial2);
		}
		else if (index == 2) {
			title1.setText(R.string.welcome_4_title_1);
			
			String text2 = " " + getActivity().getString(R.string.welcome_4_title_2);
			String text3 = " " + getActivity().getString(R.string.welcome_4_title_3);
			String text4 = " " + getActivity().getString(R.string.welcome_4_title_4);
			String text5 = " " + getActivity().getString(R.string.welcome_4_title_5);
	
			Spannable spannable;
			spannable = new SpannableString(text2+text3+text4+text5);
			int pos = 0;
			pos += text2.length();
			spannable.setSpan(regular, pos-text2.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pos += text3.length();
			spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.jelly_green)), pos-text3.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pos += text4.length();
			// Each wrap call makes a separate wrapper, so text4 and text5 both get the regular
			// face while regular itself stays on text2.
			spannable.setSpan(CharacterStyle.wrap(regular), pos-text4.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pos += text5.length();
			spannable.setSpan(CharacterStyle.wrap(regular), pos-text5.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title2.setText(spannable);
			
			image.setImageResource(R.drawable.tutorial3);
		}
	}
}
