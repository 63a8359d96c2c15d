/*
 * Lets the signed-in user edit name, email, password and avatar, and submits only the fields that
 * changed. The user is loaded on a background thread. updateView then fills the fields and puts
 * save and cancel buttons in the action bar, and both save and the keyboard action lead to
 * attemptSave. attemptSave validates, builds an EditUser holding just the differences, and hands
 * it to save with the current password and any cropped image. Choosing an avatar takes two
 * activity results: the picker result is copied to imageOutputPath and sent to a crop, and the
 * crop result is previewed and kept in cropOutputPath for save.
 */
package nl.obvevio.app.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.android.accountmanager.OnTaskCompleteListener;
import nl.renmelix.util.ExceptionHandler;
import nl.obvevio.app.Config;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.EditUser;
import nl.obvevio.app.data.model.exceptions.InvalidCredentialsException;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.util.IntentUtilities;
import nl.obvevio.app.ui.util.Utilities;

@EFragment(R.layout.fragment_edit_profile)
public class EditProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult in EditProfileFragment_ tell picker results from
	 * crop results.
	 */
	public static final int PICK_IMAGE_REQUEST_CODE = 0;
	public static final int CROP_IMAGE_REQUEST_CODE = 1;
	@ViewById(R.id.new_password_confirm)
	EditText confirmPasswordView;
	@ViewById(R.id.new_password)
	EditText newPasswordView;
	@ViewById(R.id.password)
	EditText currentPasswordView;
	@ViewById(R.id.email)
	EditText emailView;
	@ViewById(R.id.name)
	EditText nameView;
	@ViewById(R.id.edit_avatar)
	Button editAvatarButton;
	@ViewById(R.id.avatar)
	ImageView avatarView;

	@Bean
	ObvevioService obvevioService;
	@Bean
	ExceptionHandler exceptionHandler;
	@Bean
	Config config;
	@SystemService
	InputMethodManager inputMethodManager;
	/**
	 * Guards loadUser so that a call made while a load is running does nothing.
	 */
	private final AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Target file of the camera, or the copy of a gallery pick. It is deleted and cleared once the
	 * crop returns.
	 */
	String imageOutputPath;
	/**
	 * Crop output file. A non-null value means an avatar change is pending, and save uploads it.
	 */
	String cropOutputPath;
	/**
	 * These three fields are written to the instance-state Bundle by the subclass, so they survive
	 * recreation while the picker or crop activity is in front.
	 */
	boolean imageFromCamera;
	private User user;
	/**
	 * A non-null value records that the change-password dialog has already been shown once.
	 */
	private AlertDialog changePasswordDialog;
	private ProgressDialog progressDialog;

	@AfterViews
	void afterViews() {
		// The user field outlives view recreation, so a second view only redraws and does not
		// query again.
		if (user == null) {
			loadUser();
		} else {
			updateView();
		}
	}

	@Background
	void loadUser() {
		// compareAndSet lets only one caller through. A second call while the first is loading
		// returns at once.
		if (loading.compareAndSet(false, true)) {
			user = dataProvider.getAccountUser();
			updateView();
			loading.set(false);
		}
	}

	@UiThread
	void updateView() {
		showEditBar();
		// The placeholder is set first, so a user without an image, or a null user, still shows a
		// defined avatar.
		avatarView.setImageResource(R.drawable.ph_avatar);
		if (user != null && user.getImageUrl() != null
				&& !user.getImageUrl().isEmpty()) {
			editAvatarButton.setText(R.string.button_edit_avatar);
			// The stored image URL is relative and is resolved against config.BASE_URL.
			ImageLoader.getInstance().displayImage(
					config.BASE_URL + user.getImageUrl(), avatarView);
		} else {
			editAvatarButton.setText(R.string.button_add_avatar);
		}
		nameView.setText(user == null ? null : user.getName());
		emailView.setText(user == null ? null : user.getEmail());
		// For a forced password change, focus moves to the new-password field and the explanatory
		// dialog opens, but only the first time.
		if (user != null && user.getChangePassword()) {
			newPasswordView.requestFocus();
			handleChangePasswordDialog();
		}
		currentPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Both the layout's custom action id and a plain Enter (IME_NULL) submit
						// the form.
						if (id == R.id.action_edit || id == EditorInfo.IME_NULL) {
							attemptSave();
							return true;
						}
						return false;
					}
				});

	}

	private void handleChangePasswordDialog() {
		handleChangePasswordDialog(null);
	}

	// A null show only opens the dialog when it has not been shown before.
	private void handleChangePasswordDialog(Boolean show) {
		if (!isAdded())
			return;
		if (changePasswordDialog == null || (show != null && show)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(R.string.label_change_password);
			dialog.setNeutralButton(android.R.string.ok, null);
			dialog.setCancelable(true);
			// Replacing the reference on each forced show keeps the field non-null, so later
			// null-argument calls stay silent.
			changePasswordDialog = dialog.create();
			changePasswordDialog.show();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void showEditBar() {
		// With no user loaded there is nothing to save, and the cancel visibility below needs
		// getChangePassword.
		if (!isAdded() || user == null)
			return;
		ActionBar actionBar = getActivity().getActionBar();
		LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.actionbar_custom_view, null);
		View btnDone = view.findViewById(R.id.actionbar_done);
		View btnCancel = view.findViewById(R.id.actionbar_cancel);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		((TextView) btnDone.findViewById(android.R.id.text1))
				.setText(R.string.action_save);
		// During a forced password change cancel is hidden, so the only way out is a successful
		// save. INVISIBLE keeps its layout space.
		btnCancel.setVisibility(user.getChangePassword() ? View.INVISIBLE
				: View.VISIBLE);
		
		// In setDisplayOptions(options, mask), only SHOW_CUSTOM is turned on within the four
		// masked flags, so home, up and title are hidden behind the custom bar.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM, 
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | 
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void hideEditBar() {
		// Reverses showEditBar: title, home and up come back on and the custom view is switched
		// off.
		getActivity().getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_TITLE| 
				ActionBar.DISPLAY_SHOW_HOME | 
				ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | 
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the normal action bar when the fragment leaves its activity.
		hideEditBar();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_cancel:
			// Cancel leaves without saving, by going back as if Back were pressed.
			finish(true);
			break;
		case R.id.actionbar_done:
			attemptSave();
			break;
		}
	}

	@Click(R.id.edit_avatar)
	void editAvatar() {
		if (!isAdded())
			return;
		// The path is stored before launching, because the camera writes straight to it and
		// gallery picks are later copied there. A null intent launches nothing.
		File outputFile = IntentUtilities.getOutputMediaFile(1, "");
		imageOutputPath = outputFile.getPath();
		Intent intent = IntentUtilities.pickGalleryOrCamera(getActivity(),
				outputFile);
		if (intent != null)
			startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
	}

	/**
	 * Checks every field. isValid stays true only if all checks pass, and focusView ends up as the
	 * last field that failed.
	 */
	private void attemptSave() {
		// Every comparison below needs the loaded user, so nothing happens before it arrives.
		if (user == null)
			return;

		// Reset errors.
		nameView.setError(null);
		newPasswordView.setError(null);
		confirmPasswordView.setError(null);
		currentPasswordView.setError(null);

		// Store values at the time of the save attempt.
		String name = nameView.getText().toString();
		String email = emailView.getText().toString();
		String newPassword = newPasswordView.getText().toString();
		String confirmPassword = confirmPasswordView.getText().toString();
		String currentPassword = currentPasswordView.getText().toString();

		boolean isValid = true;
		View focusView = null;

		// Checks do not stop at the first failure. An empty name plus an invalid email marks both
		// fields, and focus lands on email.
		if (name.isEmpty()) {
			nameView.setError(getString(R.string.error_field_required));
			focusView = nameView;
			isValid = false;
		}
		if (email.isEmpty()) {
			emailView.setError(getString(R.string.error_field_required));
			focusView = emailView;
			isValid = false;

		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			emailView.setError(getString(R.string.error_invalid_email));
			focusView = emailView;
			isValid = false;
		}
		// The password checks are an else-if chain, so only the first problem is reported. "abc"
		// fails the 4-character minimum, and "abcd" with confirm "abce" fails the match check.
		if (!newPassword.isEmpty() && newPassword.length()
				< 4) {
			newPasswordView
					.setError(getString(R.string.error_password_min_length,
							4));
			focusView = newPasswordView;
			isValid = false;
		} else if (!newPassword.isEmpty() && !confirmPassword.equals(newPassword)) {
			confirmPasswordView.setError(getString(R.string.error_password_mismatch));
			focusView = confirmPasswordView;
			isValid = false;
		} else if (!newPassword.isEmpty()
				&& currentPassword.length() < 4) {
			currentPasswordView
					.setError(getString(R.string.error_password_min_length,
							4));
			focusView = currentPasswordView;
			isValid = false;
		} else if (user.getChangePassword() && newPassword.isEmpty()) {
			handleChangePasswordDialog(true);
			focusView = newPasswordView;
			isValid = false;
		}
		if (!isValid) {
			focusView.requestFocus();
		} else {
			// Hides the keyboard before saving so it does not cover the progress dialog.
			inputMethodManager.hideSoftInputFromWindow(emailView.getWindowToken(), 0);
			boolean modified = false;
			EditUser editUserDto = new EditUser();
			if (user.getName() == null || !user.getName().equals(name)) {
				editUserDto.setName(name);
				modified = true;
			}
			if (!user.getEmail().equals(email.toLowerCase())) {
				editUserDto.setEmail(email);
				modified = true;
			}
			if (!newPassword.isEmpty()) {
				editUserDto.setPassword(newPassword);
				modified = true;
			}
			// A pending avatar alone counts as a change. The image bytes are attached in save, not
			// in the DTO.
			if (cropOutputPath != null) {
				modified = true;
			}
			if (modified) {
				save(currentPassword, editUserDto);
			} else {
				// With nothing changed, the screen closes without contacting the service.
				finish(true);
			}
		}
	}

	@UiThread
	void showProgress(boolean show) {
		if (show) {
			// The dialog is reused while it exists, and dismissal drops it so the next show builds
			// a fresh one.
			if (progressDialog == null)
				progressDialog = Utilities.getProgressDialog(getActivity(),
						R.string.dialog_msg_saving_profile, false);
			progressDialog.show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	@UiThread
	void setError(EditText editText, int resId) {
		editText.setError(getString(resId));
		editText.requestFocus();
	}

	@UiThread
	void finish(boolean showProfile) {
		if (showProfile) {
			// true goes back to the previous screen, and false finishes the whole activity.
			getActivity().onBackPressed();
		} else {
			getActivity().finish();
		}
	}

	@Background
	void save(String currentPassword, EditUser editUserDto) {
		showProgress(true);
		byte[] imageBytes = null;
		// The cropped file is compressed into bytes here, off the UI thread, before the request.
		if (cropOutputPath != null) {
			Uri imgUri = Uri.fromFile(new File(cropOutputPath));
			imageBytes = Utilities.compressImage(getActivity(), imgUri, 70, 960);
		}
		try {
			// Read before editUser replaces user. After a forced password change the activity is
			// finished instead of returning to the profile.
			boolean showProfile = !user.getChangePassword();
			Log.i("test", "showProfile" + showProfile);
			// The returned user replaces the field, and the completion listener hides progress and
			// closes the screen.
			user = obvevioService.editUser(getActivity(), currentPassword,
					editUserDto, imageBytes, new OnTaskCompleteListener() {
						@Override
						public void onTaskComplete(boolean success) {
							showProgress(false);
							finish(showProfile);
						}
					});
		} catch (InvalidCredentialsException ex) {
			showProgress(false);
			// Bad credentials during a password change mean the current password was wrong, so
			// that field is marked. Otherwise the shared handler deals with it.
			if (editUserDto.getPassword() != null) {
				setError(currentPasswordView, R.string.error_invalid_password);
			} else {
				exceptionHandler.handle(getActivity(), ex);
			}
		} catch (Throwable throwable) {
			showProgress(false);
			exceptionHandler.handle(getActivity(), throwable);
		}
	}

	/**
	 * A result other than RESULT_OK leaves all paths as they were.
	 */
	void onPickImageResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The crop target is chosen up front, so all three sources crop into the same file.
			final File cropOutputFile = IntentUtilities.getOutputMediaFile(1, "");
			cropOutputPath = cropOutputFile.getPath();

			// A result without a data URI means the camera wrote to imageOutputPath. If the file
			// is missing, no crop starts.
			if (data == null || data.getData() == null) { // camera image
				File outputFile = new File(imageOutputPath);
				if (!outputFile.exists())
					return;
				imageFromCamera = true;
				IntentUtilities.cropImage(this, outputFile, cropOutputFile,
						CROP_IMAGE_REQUEST_CODE);
			} else { // gallery image
				imageFromCamera = false;
				final String path = Utilities.getRealPathFromUri(getActivity(),
						data.getData());
				// A local gallery file is copied to imageOutputPath, so the crop always reads a
				// file that onCropImageResult may delete.
				if (path != null) { // local image
					try {
						Utilities.copyFile(new File(path), new File(
								imageOutputPath));
						IntentUtilities.cropImage(this, new File(
								imageOutputPath), cropOutputFile,
								CROP_IMAGE_REQUEST_CODE);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				} else { // picasa image
					// A URI with no local path is fetched on an AsyncTask behind its own progress
					// dialog, which is separate from the save dialog field.
					final ProgressDialog progressDialog = Utilities
							.getProgressDialog(getActivity(),
									R.string.dialog_msg_loading_img, false);
					progressDialog.show();
					AsyncTask<Void, Void, String> downloadTask = new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... voids) {
							try {
								return Utilities.getPicasaPathFromUri(
										getActivity(), data.getData());
							} catch (IOException e) {
								// A failed fetch gives no path, which onPostExecute reports.
								return null;
							}
						}

						@Override
						protected void onPostExecute(String path) {
							super.onPostExecute(path);
							progressDialog.dismiss();
							// A failed fetch shows a toast and starts no crop.
							if (path == null) {
								Toast.makeText(getActivity(),
										R.string.error_loading_img,
										Toast.LENGTH_LONG).show();
							} else {
								try {
									Utilities.copyFile(new File(path),
											new File(imageOutputPath));
									IntentUtilities
											.cropImage(
													EditProfileFragment.this,
													new File(imageOutputPath),
													cropOutputFile,
													CROP_IMAGE_REQUEST_CODE);
								} catch (IOException e) {
									throw new RuntimeException(e);
								}
							}
						}
					};
					downloadTask.execute();
				}
			}
		}
	}

	void onCropImageResult(int resultCode) {
		// The crop input is a temporary copy and is deleted whatever the crop result.
		if (imageOutputPath != null) {
			new File(imageOutputPath).delete();
			imageOutputPath = null;
		}

		// A cancelled crop clears cropOutputPath, so save neither counts nor uploads an image.
		if (resultCode != Activity.RESULT_OK) {
			cropOutputPath = null;
		} else {
			Bitmap bitmap;
			Uri imgUri = Uri.fromFile(new File(cropOutputPath));
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
						imgUri);
				// Only crops of camera shots are passed to the media scanner.
				if (imageFromCamera)
					MediaScannerConnection.scanFile(
							getActivity(),
							new String[] { cropOutputPath }, null,
							null);
				// The preview and button label change only when the crop decoded to a bitmap.
				if (bitmap != null) {
					avatarView.setImageBitmap(bitmap);
					editAvatarButton.setText(R.string.button_edit_avatar);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
