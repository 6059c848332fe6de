/*
 * Lets the user post a single image, shown as a preview only after an external nudity check
 * passes, then uploads it and submits the post through the NewPostActivity flow.
 * setupInnerContentView resolves the image's Uri and file, sends the file for the check, and
 * either previews it and checks its size or blocks it with a dialog. createPost runs in two
 * phases: while no upload URL is held it calls uploadImage, and didUpload stores the URL and
 * dimensions and calls createPost again, which then hands off to the superclass. The addExtras
 * methods read the fields this flow sets.
 */
package com.obroria.hurly.core.post;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.util.AspectRatioImageView;
import com.obroria.hurly.core.util.photo.BitmapFromUriFetcher;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostImageActivity extends NewPostActivity {
	
	/**
	 * Stays null until an upload succeeds; createPost uses null to mean the image still has to be
	 * uploaded.
	 */
	String currentUploadedFileUrl = null;
	/**
	 * The preview's BitmapFromUriFetcher callback first sets these to the source size, and
	 * didUpload then overwrites them with the size the upload reports.
	 */
	int currentImageWidth = 0;
	int currentImageHeight = 0;
	/**
	 * Holds the file extension that uploadImage derives from the content's MIME type, and getType
	 * reads it.
	 */
	String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Hurly.analyticsTracker.trackPageView("New Post Image");

		final EditText titleEditText = (EditText) findViewById(R.id.h_new_post_title);
		final EditText tagsEditText = (EditText) findViewById(R.id.h_new_post_activity_tags_edittext);
		
		// The spinner shows from creation until the preview callbacks hide it.
		findViewById(R.id.h_new_post_image_loading).setVisibility(View.VISIBLE);

		titleEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Returning false lets the keyboard's default handling run after focus moves to the tags
        // field.
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		if(actionId == EditorInfo.IME_ACTION_NEXT) {
        			tagsEditText.requestFocus();
        		}
        		return false;
        	}
        });
    }

    @Override
    protected void addExtrasToResultPost(Post resultPost) {
    	resultPost.setImageUrl(currentUploadedFileUrl);
    	resultPost.setImageWidth(currentImageWidth);
    	resultPost.setImageHeight(currentImageHeight);
		resultPost.setType(getType());
    }

    @Override
    protected void addExtrasToJSON(JSONObject json) {
    	try {
			json.put("photo", currentUploadedFileUrl);
			json.put("photoWidth", currentImageWidth);
			json.put("photoHeight", currentImageHeight);
			json.put("type", getType());
		} catch (JSONException e) {
		}
    }

    @Override
    protected void createPost() {
    	if(currentUploadedFileUrl != null) {
    		super.createPost();
    	} else {
    		uploadImage();
    	}
    }

	@Override
	protected String getType() {
		// equalsIgnoreCase is false for null, so an unmapped MIME type is posted as "image".
		if("gif".equalsIgnoreCase(type)) {
			return "gif";
		}
		return "image";
	}

	/**
	 * Shows the loading view, reads the image size, then picks the uploader: a GIF, or an image
	 * under 1024 wide and 4096 high, is sent as is, so an 800x3000 JPEG goes to ContentUploader
	 * and a 2000x1500 one to BitmapUploader. Both paths end in didUpload.
	 */
	private void uploadImage() {
    	showLoadingView();


		final Uri uri;
		// The "image_uri" extra takes priority, and a shared EXTRA_STREAM is the fallback.
		if(getIntent().getExtras().get("image_uri") != null) {
			uri = (Uri)getIntent().getExtras().get("image_uri");
		}else {
			uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		}

		BitmapFromUriFetcher bitmapFromUriFetcher = new BitmapFromUriFetcher(this);
		bitmapFromUriFetcher.fetchDimensions(uri, new BitmapFromUriFetcher.Receiver() {
			@Override
			public void didFetchBitmap(Bitmap bitmap, int width, int height) {

				ContentResolver cR = getContentResolver();
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				// Maps the resolver's MIME type to an extension, for example "image/gif" to "gif".
				String extype = mime.getExtensionFromMimeType(cR.getType(uri));
				type = extype;

				// GIFs and small images are uploaded as they are, larger ones as a bitmap
				if ("gif".equalsIgnoreCase(extype) || width < 1024 && height < 4096) {
					(new ContentUploader()).uploadContent(NewPostImageActivity.this, uri, new ContentUploader.Listener() {
						@Override
						public void didUploadContent(Uri uri, String url, int width, int height) {
							didUpload(uri, url, width, height);
						}
					});
				}
				else {
					(new BitmapUploader()).uploadBitmap(NewPostImageActivity.this, uri, new BitmapUploader.Listener() {
						@Override
						public void didUploadBitmap(Uri uri, String url, int width, int height) {
							didUpload(uri, url, width, height);
						}
					});
				}
			}
		});
    }

	/**
	 * A non-null url means success: the URL and size are stored and the post is submitted. A null
	 * url with an open session shows a toast, and with a closed session it prompts a login
	 * instead. Both failure paths hide the loading view so the user can retry.
	 */
	private void didUpload(Uri uri, String url, int width, int height) {
		if(url != null) {
			currentUploadedFileUrl = url;
			currentImageWidth = width;
			currentImageHeight = height;

			createPost();
		} else if(Hurly.session.isOpen()) {
			try {
				Toast.makeText(NewPostImageActivity.this, R.string.h_unable_to_create_post, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			hideLoadingView();
		} else {
			Hurly.loginPromptHelper.promptLogin(NewPostImageActivity.this);
			hideLoadingView();
		}
	}

	@Override
    protected void setupInnerContentView(ViewGroup parent) {
    	// Inserting at index 0 places the image layout before the parent's other children.
    	parent.addView(LayoutInflater.from(this).inflate(R.layout.h_new_post_image, parent, false), 0);
		AspectRatioImageView imageView = (AspectRatioImageView)findViewById(R.id.h_new_post_image);

		String action = getIntent().getAction();
		// This local shadows the type field and holds the intent's MIME type, not a file
		// extension.
		final String type = getIntent().getType();
		File selectedImage= null;
		Uri imageUri = null;

		// Share intents supply the image through EXTRA_STREAM, but only when the MIME type starts
		// with "image/".
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				selectedImage = new File(com.obroria.wiire.core.util.FileUtils.getRealPathFromURI(getApplicationContext(), imageUri));
			}
		} else {
			// getRealPathFromURI throws when the resolver has no DATA column for the Uri, and the
			// catch then resolves the path through FileUtils instead.
			imageUri = (Uri)getIntent().getExtras().get("image_uri");
			try{
				selectedImage = new File(getRealPathFromURI(getApplicationContext(), imageUri));
			}catch (Exception e){
				// A Uri of the app's FileProvider (the camera's picture) maps back to its file
				selectedImage = new File(com.obroria.wiire.core.util.FileUtils.getRealPathFromURI(getApplicationContext(), imageUri));
			}
		}

		// The anonymous callbacks below need final references to these values.
		final Uri finalImageUri = imageUri;
		final File finalSelectedImage = selectedImage;

		// The image is only shown after the nudity check has passed
		(new AsyncTask<Void, Void, Void>() {
			// The check's callback fills these fields. The result stays "" and the confidence
			// stays 0 unless the response carries a nudity object.
			String nudityResul = "";
			int nudityConfidence;

			@Override
			protected Void doInBackground(Void... voids) {

				try{
						// Posts the image file as a multipart request and handles the JSON reply
						// in the callback. The request returns at once, so doInBackground finishes
						// before the result arrives.
						Ion.with(NewPostImageActivity.this)
						.load("https://api.sightengine.com/1.0/nudity.json")
						.setMultipartParameter("api_user", "YOUR_API_USER")
						.setMultipartParameter("api_secret", "YOUR_API_SECRET")
						.setMultipartFile("photo", new File(String.valueOf(finalSelectedImage)))
						.asJsonObject()
						.withResponse()
						.setCallback(new FutureCallback<Response<JsonObject>>() {
							@Override
							public void onCompleted(Exception e, Response<JsonObject> result) {
								// With no response body, "{}" is parsed, getJSONObject("nudity")
								// throws, and nudityResul stays "". That leads to the branch that
								// only hides the spinner.
								String rawResult = "{}";

								if (result != null && result.getResult() != null) {
									rawResult = result.getResult().toString();
								}

								JSONObject resultObj = null;
								try {
									resultObj = new JSONObject(rawResult);
								} catch (JSONException ex) {
									ex.printStackTrace();
								}

								try {
									// A nudity object without a "result" key counts as "false" and
									// lets the preview through.
									nudityResul = resultObj.getJSONObject("nudity").optString("result", "false");
									nudityConfidence = resultObj.getJSONObject("nudity").optInt("confidence", 0);
								} catch (JSONException ex) {
									ex.printStackTrace();
								}

								// The preview is loaded only when the check reports exactly
								// "false".
								if(nudityResul.equals("false")){

										if (finalImageUri != null) {

											Ion.with(imageView)
													.load(finalImageUri.toString())
													.setCallback(new FutureCallback<ImageView>() {
														@Override
														public void onCompleted(
																Exception e,
																ImageView view) {

															// If nothing could be decoded, the spinner is hidden
															// and no aspect ratio is set.
															if (imageView.getDrawable() == null) {
																NewPostImageActivity.this.findViewById(R.id.h_new_post_image_loading).setVisibility(View.GONE);
																return;
															}

															int imageWidth = imageView
																	.getDrawable()
																	.getIntrinsicWidth();
															int imageHeight = imageView
																	.getDrawable()
																	.getIntrinsicHeight();

															// Locks the view to the image's shape: 1200x800
															// gives a ratio of 1.5.
															imageView
																	.setAspectRatio(((float) imageWidth)
																			/ ((float) imageHeight));
															NewPostImageActivity.this
																	.findViewById(
																			R.id.h_new_post_image_loading)
																	.setVisibility(
																			View.GONE);

														}
													});

											(new BitmapFromUriFetcher(NewPostImageActivity.this))
													.fetchDimensions(
															finalImageUri,
															new BitmapFromUriFetcher.Receiver() {
																@Override
																public void didFetchBitmap(
																		Bitmap bitmap,
																		int width,
																		int height) {
																	// Stores the source size before the local width and
																	// height are scaled for the limit check.
																	currentImageWidth = width;
																	currentImageHeight = height;

																	// Height the image gets when scaled down to a width of 1024
																	if (width > 1024) {
																		int fitWidth, fitHeight;
																		fitWidth = 1024;
																		// Scales the height in proportion: 3000x9000 gives
																		// 9000*1024/3000 = 3072, which passes, while
																		// 2048x10000 gives 5000.
																		fitHeight = height * fitWidth
																				/ width;

																		width = fitWidth;
																		height = fitHeight;
																	}

																	// A scaled height over 4096 closes the screen after
																	// the toast.
																	if (height > 4096) {
																		Toast.makeText(
																						NewPostImageActivity.this,
																						R.string.h_dimensions_exceeded,
																						Toast.LENGTH_SHORT)
																				.show();
																		finish();
																	}
																}
															});
										} else {
											// Without an image Uri there is nothing to post, so
											// the screen closes.
											finish();
										}

								}
								else
								{
									// Only a flagged result with confidence above 90 blocks the
									// image. At 90 or below the spinner is hidden and no preview
									// is loaded.
									if(nudityConfidence > 90){

										NewPostImageActivity.this.findViewById(
												R.id.h_new_post_image_loading)
												.setVisibility(View.GONE);

										AlertDialog.Builder builder = new AlertDialog.Builder(NewPostImageActivity.this,
												AlertDialog.THEME_HOLO_DARK);
										builder.setMessage(R.string.h_inappropriate_content);
										builder.setCancelable(true);
										builder.setPositiveButton(
												android.R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														// Accepting the warning closes the screen, so the
														// image cannot be posted.
														finish();
													}
												});
										// The message view exists only once the dialog is shown,
										// so the lookup comes after show().
										AlertDialog alert11 = builder.show();
										TextView messageText = (TextView)alert11.findViewById(android.R.id.message);
										messageText.setGravity(Gravity.CENTER);
										alert11.show();
									} else {
										NewPostImageActivity.this.findViewById(
												R.id.h_new_post_image_loading)
												.setVisibility(View.GONE);
									}


								}
							}
						});
				}
				catch (Exception e){

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
			}
		}).execute();
	}

	/**
	 * Queries the resolver for the DATA column of the Uri and returns the first row's value. The
	 * cursor is closed in finally even when the query or lookup throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			// Throws IllegalArgumentException when the column is absent, and setupInnerContentView
			// relies on that to fall back to FileUtils.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
