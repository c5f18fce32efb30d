/*
 * Lets the user pick a photo from the gallery or take one with the camera, sends it to
 * CropActivity, and returns the cropped file path to the caller in the "savedPhotoPath" extra.
 * Buttons first check camera or storage permission; when a request is granted,
 * onRequestPermissionsResult reopens the chosen source by request code. onActivityResult handles
 * code 4 (gallery) and 1 (camera) by turning the image into a file path, and code 8 by passing the
 * crop result back. Failures sent through returnCropFailed come back as RESULT_OK with
 * "crop_failed" set, so callers must check that extra, not the result code alone.
 */
package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.animation.PermissionHelper;
import com.calmemex.toymail.util.widget.imagecrop.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends Activity implements View.OnClickListener {

	/**
	 * Bundle key for cameraUri, so the URI prepared before the camera app opens survives this
	 * activity being recreated while it is in the background.
	 */
	private static final String ARG_CAMERA_URI = "paramCameraUri";
	/**
	 * Set by openCamera to the new MediaStore row the camera writes into, then replaced by the
	 * picked or resolved file URI in onActivityResult.
	 */
	private Uri cameraUri;

	/**
	 * Both come from intent extras: paramModal picks the setup layouts, turns Cancel into Skip and
	 * changes back handling; paramUser, only together with paramModal, picks the user setup layout
	 * and makes back do nothing.
	 */
	private boolean paramModal = false;
	private boolean paramUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read params
		paramModal = this.getIntent().getBooleanExtra("paramModal", false);
		paramUser = this.getIntent().getBooleanExtra("paramUser", false);


		// Set up view
		if (paramModal && paramUser) {
			setContentView(R.layout.activity_image_select_setup);
		} else {
			if (paramModal) {
				setContentView(R.layout.activity_image_select_child_setup);
			} else {
				setContentView(R.layout.activity_image_select);
			}
		}

		setupViews();

		// Restores the URI saved in onSaveInstanceState; with no saved key it stays null.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_CAMERA_URI)) {
			cameraUri = Uri.parse(savedInstanceState.getString(ARG_CAMERA_URI));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A null URI is not saved, so the key is absent on restore.
		if (cameraUri != null) outState.putString(ARG_CAMERA_URI, cameraUri.toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set up all the views
	 */
	private void setupViews() {

		Button btnCamera = (Button) findViewById(R.id.btn_camera);
		Button btnGallery = (Button) findViewById(R.id.btn_gallery);

		ImageView ivUserAvatar = (ImageView) findViewById(R.id.ivUserAvatar);

		btnCamera.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		btnGallery.setTypeface(FontsHolder.Fonts.getBlackTypeface());

		((TextView) findViewById(R.id.nav_cancel_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

		btnCamera.setOnClickListener(this);
		btnGallery.setOnClickListener(this);

		findViewById(R.id.nav_cancel_button).setOnClickListener(this);


		int avatarSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_size);
		UiHelper.loadDefaultAvatar(this, getIntent().getStringExtra("user_photo"), avatarSize, ivUserAvatar);


		// Show Skip button in stead of Cancel
		if (paramModal) {
			((TextView) findViewById(R.id.nav_cancel_button)).setText(R.string.skip);
		}

	}

	/**
	 * Open photo gallery.
	 */
	private void openGallery() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		pickIntent.setType("image/*");

		// Without a resolvable gallery app the user gets a toast and the caller a crop_failed
		// result.
		if (isIntentHandled(pickIntent)) {
			// Request code 4 is the gallery case in onActivityResult.
			startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 4);
		} else {
			Toast.makeText(getApplicationContext(), R.string.photo_error_gallery, Toast.LENGTH_LONG).show();
			returnCropFailed();
		}
	}

	/**
	 * Check that intent is valid and can be executed.
	 */
	private boolean isIntentHandled(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		// True when at least one installed activity can handle the intent.
		return list.size() > 0;
	}

	/**
	 * Open camera for a photo
	 */
	private void openCamera() {
		try {
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "New Picture");
			values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
			// An empty image row is inserted first so that, through EXTRA_OUTPUT, the camera saves
			// the full-size photo at that URI.
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			if (isIntentHandled(imageCaptureIntent)) {
				// Request code 1 is the camera case in onActivityResult.
				startActivityForResult(imageCaptureIntent, 1);
			} else {
				Toast.makeText(getApplicationContext(), R.string.photo_error_camera_unavailable, Toast.LENGTH_LONG).show();
				returnCropFailed();
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), R.string.photo_error_start_camera, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 4: // pick from gallery
				if (resultCode == Activity.RESULT_OK) {
					// With neither returned data nor an earlier camera URI there is nothing to
					// crop.
					if (data == null && cameraUri == null) {
						returnCropFailed();
						break;
					}
					// The returned URI wins; if data has no URI, cameraUri becomes null and the
					// bitmap-extra fallback below runs.
					cameraUri = data == null ? cameraUri : data.getData();
					if (cameraUri != null) {
						// CropActivity takes a file path, so a content URI is first turned into a
						// file URI: MediaStore's path, or else a copy of the content.
						cameraUri = resolveFileUri(cameraUri);

						final String path = cameraUri.getPath();
						final Intent intent = new Intent(this, CropActivity.class);
						intent.putExtra("CropActivityParamUri", path);
						intent.putExtra("paramModal", true);
						// Request code 8 brings the cropped result back to this activity.
						startActivityForResult(intent, 8);
					} else {
						// Fallback with no URI: the bitmap in the "data" extra is written as PNG
						// to the cache and returned directly, skipping the crop; with no extras or
						// bitmap nothing is set and the screen stays open.
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap photo1 = extras.getParcelable("data");
							if (photo1 != null) {
								try {
									// A fixed name, opened without append, so each fallback
									// overwrites the previous file.
									File file = new File(getCacheDir(), "tempphoto.png");
									FileOutputStream outputStream = new FileOutputStream(file, false);
									try {
										photo1.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
										photo1.recycle();
										outputStream.flush();
									} finally {
										outputStream.close();
									}
									final Intent intent = new Intent();
									intent.putExtra("savedPhotoPath", file.getAbsolutePath());
									setResult(RESULT_OK, intent);
									finish();
								} catch (OutOfMemoryError | Exception ex) {
									returnCropFailed();
								}
							}
						}
					}
				}
				break;
			case 8: // receive cropped image
				if (resultCode == Activity.RESULT_OK) {
					// The path is forwarded only when present; otherwise the activity finishes
					// with the default RESULT_CANCELED. A non-OK crop result leaves this screen
					// open for another try.
					final String savedPhotoPath = data.getStringExtra("savedPhotoPath");
					if (savedPhotoPath != null) {
						final Intent intent = new Intent();
						intent.putExtra("savedPhotoPath", savedPhotoPath);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
				break;
			case 1: // take photo with camera
				if (resultCode == Activity.RESULT_OK) {
					if (data == null && cameraUri == null) {
						returnCropFailed();
						break;
					}

					// The returned URI replaces the EXTRA_OUTPUT one only when the result also
					// carries ClipData; otherwise the row inserted by openCamera is used.
					if (data != null && data.getClipData() != null && data.getData() != null) {
						cameraUri = data.getData();
					}
					if (cameraUri != null) {
						cameraUri = resolveFileUri(cameraUri);

						final String path = cameraUri.getPath();
						final Intent intent = new Intent(this, CropActivity.class);
						intent.putExtra("CropActivityParamUri", path);
						intent.putExtra("paramModal", true);
						startActivityForResult(intent, 8);
					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap photo = extras.getParcelable("data");
							if (photo != null) {
								try {
									File file = new File(getCacheDir(), "tempphoto.png");
									FileOutputStream outputStream = new FileOutputStream(file, false);
									try {
										photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
										photo.recycle();
										outputStream.flush();
									} finally {
										outputStream.close();
									}
									final Intent intent = new Intent();
									intent.putExtra("savedPhotoPath", file.getAbsolutePath());
									setResult(RESULT_OK, intent);
									finish();
								} catch (OutOfMemoryError | Exception ex) {
									returnCropFailed();
								}
							}
						}
					}

				}
				break;
			default:
				// Any other request code is reported as a failed crop.
				returnCropFailed();
				break;
		}
	}

	private void returnCropFailed() {
		// RESULT_OK plus crop_failed lets the caller tell a failure apart from the user
		// cancelling, which finishes with RESULT_CANCELED.
		final Intent intent = new Intent();
		intent.putExtra("crop_failed", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {

		PermissionHelper permissionHelper = new PermissionHelper(this);

		switch (v.getId()) {
			case R.id.btn_camera:
				// If permission is missing it is only requested; the photo source opens later from
				// onRequestPermissionsResult, for request code 3 (camera) or 2 (gallery).
				if (!permissionHelper.hasCameraPermission()) {
					permissionHelper.requestCameraPermission();
				} else {
					openCamera();
				}
				break;
			case R.id.btn_gallery:
				if (!permissionHelper.hasStoragePermission()) {
					permissionHelper.requestStoragePermission();
				} else {
					openGallery();
				}
				break;
			case R.id.nav_cancel_button:
				finish();
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<String> permitted = new ArrayList<>();
		// Empty grantResults, as when the request dialog is interrupted, means nothing was
		// decided, so only a toast is shown.
		if (grantResults.length > 0) {
			for (String permission : permissions) {
				// Each permission is checked against its current state rather than grantResults;
				// one granted permission is enough to go on.
				if (PermissionHelper.hasPermission(this, permission)) {
					permitted.add(permission);
				}
			}
		} else {
			Toast.makeText(this, R.string.photo_error_permission, Toast.LENGTH_LONG).show();
		}
		if (permitted.size() > 0) {
			if (requestCode == 3) {
				openCamera();
			} else if (requestCode == 2) {
				openGallery();
			}
		}
	}

	/**
	 * Get photo file Uri.
	 */
	private Uri resolveFileUri(Uri uriToResolve) {
		// The DATA column holds the file path. If no row or no path is found, the content is
		// copied to a cache file; if that fails too, the input URI is returned unchanged.
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		// Get the cursor
		Cursor cursor = getContentResolver().query(uriToResolve, filePathColumn, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String path = cursor.getString(columnIndex);
			// The DATA column value becomes a file URI; with no row or a null path the URI is left
			// as it was.
			if (path != null) uriToResolve = Uri.fromFile(new File(path));
		}
		if (cursor != null) cursor.close();
		if (!"file".equals(uriToResolve.getScheme())) {
			try {
				File file = new File(getCacheDir(), "pickedphoto");
				UiHelper.copyStreamToFile(getContentResolver().openInputStream(uriToResolve), file);
				uriToResolve = Uri.fromFile(file);
			} catch (Exception ignored) {
			}
		}
		return uriToResolve;
	}

	/**
	 * Display alert on activity closing.
	 */
	@Override
	public void onBackPressed() {
		// Non-modal: normal back, finishing with RESULT_CANCELED. Modal with paramUser: back does
		// nothing. Modal without paramUser: confirmation dialog.
		if (!paramModal) {
			super.onBackPressed();
		} else {

			if (!paramUser) {
				View view = View.inflate(ImageSelectActivity.this, R.layout.setup_toy_dialog_abandon, null);
				((TextView) view.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
				final AlertDialog alertDialog = new AlertDialog.Builder(ImageSelectActivity.this).setView(view).create();

				Button okButton = (Button) view.findViewById(R.id.button_ok);
				okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Abandoning setup clears the static setupParams held by
						// SetupToyAfterBlinkupActvity.
						SetupToyAfterBlinkupActvity.setupParams = null;
						final Intent data = new Intent();
						// The caller learns of the abandonment from paramOnBackPressed, sent with
						// RESULT_OK.
						data.putExtra("paramOnBackPressed", true);
						setResult(RESULT_OK, data);
						finish();
					}
				});

				Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
				cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				alertDialog.show();
			}

		}
	}

}
