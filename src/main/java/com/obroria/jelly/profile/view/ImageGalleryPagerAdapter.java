/*
 * Supplies ViewPager pages for a picture gallery; each page is a clickable FrameLayout with a
 * placeholder or loading view under the picture, a selfie tag overlay and optional decorator
 * overlays. Pictures come from a list of AbstractPicture and are loaded through UserPictureAdapter
 * or FacebookPhotoAdapter according to their runtime type. The setters configure page width,
 * scaling, face centering, placeholder and minimum page count, and instantiateItem reads them each
 * time it builds a page.
 */
package com.obroria.jelly.profile.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.obroria.jelly.R;
import com.obroria.jelly.user.AbstractPicture;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAdapter;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.user.facebook.FacebookPhotoAdapter;
import com.obroria.jelly.util.pageindicator.IconPagerAdapter;
import com.obroria.util.LoadingView;

import java.util.ArrayList;

public class ImageGalleryPagerAdapter extends PagerAdapter implements IconPagerAdapter {

	public interface Decorator {
		public void decorateView(FrameLayout parent, int position);
	}

	private Activity activity;
	private ArrayList<AbstractPicture> images;
	private OnClickListener onClickListener;
	private FrameLayout.LayoutParams tagParams;
	private boolean showPlaceholder;
	/**
	 * Pads the page count: with 2 images and minCount 4, getCount returns 4, and pages 2 and 3
	 * show only the placeholder or loading view plus any decorator.
	 */
	private int minCount;
	private Decorator decorator;
	private int selfieTagDrawable = R.drawable.selfietag;
	/**
	 * Fraction of the pager width per page; 0 keeps the pager default and makes the requested
	 * image size the full screen width.
	 */
	private float pageWidth;
	private boolean fitCenter;
	private boolean faceCenter = false;
	private FacebookPhotoAdapter facebookPhotoAdapter = new FacebookPhotoAdapter();

	public ImageGalleryPagerAdapter(Activity activity, ArrayList<AbstractPicture> images, OnClickListener onClickListener) {
		super();
		this.activity = activity;
		this.images = images;
		this.onClickListener = onClickListener;
	}

	public void setTagParams(FrameLayout.LayoutParams tagParams) {
		this.tagParams = tagParams;
	}

	public void setShowPlaceholder(boolean showPlaceholder) {
		this.showPlaceholder = showPlaceholder;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public void setDecorator(Decorator decorator) {
		this.decorator = decorator;
	}

	public void setSelfieTagDrawable(int selfieTagDrawable) {
		this.selfieTagDrawable = selfieTagDrawable;
	}

	public interface OnClickListener {
		public void onClick(View view, int position);
	}
	
	public String getCurrentImage()
	{
		this.images.size();
		return "";
	}

	@Override
	public int getCount() {
		return Math.max(this.images.size(), minCount);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		FrameLayout view = new FrameLayout(activity);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onClickListener != null) {
					onClickListener.onClick(v, position);
				}
			}
		});
		
		// The page is inserted at child index 0 and returned as the page key, which is why
		// isViewFromObject compares by identity and destroyItem removes that same object.
		collection.addView(view, 0);
		FrameLayout contentLayout = new FrameLayout(activity);
		view.addView(contentLayout, 0);
		// The placeholder or loading view is added first, so the picture added later draws on top
		// of it and covers it once loaded.
		if(showPlaceholder) {
			ImageView emptyImageView = new ImageView(activity);
			emptyImageView.setImageResource(R.drawable.albums_placeholder);
			emptyImageView.setScaleType(ScaleType.CENTER_INSIDE);
			emptyImageView.setBackgroundColor(activity.getResources().getColor(R.color.jelly_black));
			contentLayout.addView(emptyImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			LoadingView loadingView = new LoadingView(activity);
			LayoutParams frameParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			frameParams.gravity = Gravity.CENTER;
			loadingView.setLayoutParams(frameParams);
			contentLayout.addView(loadingView);
		}
		if(position < images.size()) {
			ImageView imageView = new ImageView(activity);
			imageView.setId(R.id.image_view_w_tag_imageview);
			if(fitCenter) {
				imageView.setScaleType(ScaleType.FIT_CENTER);
			} else {
				imageView.setScaleType(ScaleType.CENTER_CROP);
			}
			ImageView tagView = new ImageView(activity);
			tagView.setId(R.id.image_view_w_tag_tag);
			tagView.setImageResource(selfieTagDrawable);
			// Default tag parameters are created once and kept in the field, so every later page
			// shares the same bottom-right placement with a 100 dp bottom margin (300 px at
			// density 3).
			if(tagParams == null) {
				tagParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tagParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				tagParams.bottomMargin = (int)(100.0f * activity.getResources().getDisplayMetrics().density);
			}
			tagView.setLayoutParams(tagParams);
			contentLayout.addView(imageView);
			contentLayout.addView(tagView);



			// The requested image size is a square in pixels: a 1080 px wide screen with pageWidth
			// 0.8 asks for 864 by 864.
			int sw = collection.getContext().getResources().getDisplayMetrics().widthPixels;
			int pw = 0;
			if(this.pageWidth != 0) {
				pw = (int) (sw * this.pageWidth);
			} else {
				pw = sw;
			}

			AbstractPicture image = images.get(position);
			// Pictures that are neither UserPicture nor FacebookPhoto still get the image and tag
			// views, but no loading call.
			if(image instanceof UserPicture)
			{
				if(faceCenter) {
					(new UserPictureAdapter()).adaptViewFace(contentLayout, (UserPicture)image, null, pw, pw);
				} else {
					(new UserPictureAdapter()).adaptView(contentLayout, (UserPicture)image, null);
				}
			} else if (image instanceof FacebookPhoto) {
				facebookPhotoAdapter.adaptView(contentLayout, ((FacebookPhoto)image).userId, ((FacebookPhoto)image).id, null, pw, pw, !fitCenter);
			}
		}

		//Let the decorator add its overlays to the page
		if(decorator != null) {
			decorator.decorateView(contentLayout, position);
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setPageWidth(float pageWidth) {
		this.pageWidth = pageWidth;
	}
	
	@Override
	public float getPageWidth(int position) {
		if(pageWidth == 0) {
			return super.getPageWidth(position);
		} else {
			return pageWidth;
		}
	}

	public void setFitCenter(boolean fitCenter) {
		this.fitCenter = fitCenter;
	}

	public boolean isFaceCenter() {
		return faceCenter;
	}

	public void setFaceCenter(boolean faceCenter) {
		this.faceCenter = faceCenter;
	}

	@Override
	public int getIconResId(int index) {
		// Every index returns the same selector drawable for the page indicator.
		return R.drawable.view_pager_indicator_selector;
	}

}
