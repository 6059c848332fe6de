/*
 * Email signup screen. The Go button, or the Done key on the confirm-password field, runs
 * signupRunnable, which copies the four text fields into member strings and checks them in a fixed
 * order. It then either shows the first failure as an alert or starts a UserLoginTask with a
 * SignupLoginMethod. The task's result is handled through Jelly.handler: a returned user is stored
 * as the current user and followed by a status check, while an exception leads to a downtime
 * screen or an error alert. When the view is created, email and name are prefilled from a
 * Credential extra on the activity's intent, and the back button swaps in FacebookSignupFragment.
 */
package com.obroria.jelly.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.credentials.Credential;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.request.DowntimeException;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.user.login.UserLoginTask;
import com.obroria.jelly.user.login.methods.SignupLoginMethod;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;
import com.obroria.wiire.core.util.AsyncTaskResult;

public class SignupFragment extends Fragment {

	/**
	 * fetchFieldsFromEditTexts fills these at the start of each attempt, and the validation
	 * helpers read them. None is null after that call.
	 */
	private String name;
	private String email;
	private String password;
	private String confirmPassword;

	private Runnable signupRunnable = new Runnable() {

		@Override
		public void run() {

			fetchFieldsFromEditTexts();

			// Holds the string resource id of the first failed check, or 0 when all pass. Order
			// matters: blank fields are reported even when the passwords also differ.
			int getResultResponseCode = 0;
			if (hasBlankFields()) {
				getResultResponseCode = R.string.exception_blank_field;
			} else if (passwordMismatch()) {
				getResultResponseCode = R.string.exception_password_confirm_mismatch;
			} else if (passwordTooShort()) {
				getResultResponseCode = R.string.exception_password_too_short;
			} else if (emailInvalid()) {
				getResultResponseCode = R.string.exception_email_invalid;
			}

			if (getResultResponseCode != 0) {

				// If the host cannot switch panels, a validation failure shows nothing and no
				// request is sent.
				if (getActivity() instanceof PanelSwitchingActivity) {
					AlertFragment fr = new AlertFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("title_id", R.string.exception);
					bundle.putInt("body_id", getResultResponseCode);
					fr.setArguments(bundle);

					((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(fr);
				}

			} else {

				if (getActivity() instanceof LoadingTogglerActivity)
					((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().loadingFragmentShow("Signing Up");

				Jelly.analyticsTracker().trackEvent("signup", "signup_start", "email", -1, null);
				// The id from Jelly.gcmRegistrer() is sent along with the name, email and
				// password.
				new UserLoginTask(getActivity(), new SignupLoginMethod(name, email, password), Jelly.gcmRegistrer().getRegistrationID(), new AsyncTaskResult.Listener<User>() {
					@Override
					public void asyncTaskDone(final AsyncTaskResult<User> asyncTaskResult) {
						// The result is posted to Jelly.handler, so the error screens and the user
						// update run from that handler rather than directly inside the callback.
						Jelly.handler.post(new Runnable() {
							@Override
							public void run() {
								User result = null;

								try {

									// getResult() throws the task's failure. result then stays
									// null, so the success block below is skipped.
									result = asyncTaskResult.getResult();

								} catch (Exception e) {
									e.printStackTrace();
									DowntimeData downtimeData = null;
									// A DowntimeException carries downtime details. The last
									// downtime counter is set with false before the downtime
									// screen is shown.
									if (e instanceof DowntimeException) {
										DowntimeData.setLastDowntimeCounter(getActivity(), false);
										downtimeData = ((DowntimeException) e).getDowntimeData();
										showDowntimeConnectionErrorFragment(downtimeData);
									} else {
										showConnectionErrorFragment(e);
									}
								}

								if (result != null) {

									try {
										// The user is stored before the status check runs. An
										// exception from either step, or from tracking, is shown
										// as a connection error.
										User.setCurrentUser(result, getActivity());
										new UserStatusCheck(getActivity()).doUserStatusCheck(false);

										Jelly.analyticsTracker().trackEvent("signup", "signup_end", "email", -1, null);
									} catch (Exception e) {
										showConnectionErrorFragment(e);
									}

								}

							}
						});
					}
				}, true).execute();

			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.signup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View signupButton = view.findViewById(R.id.signup_go_button);

		signupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(signupButton.getWindowToken(), 0);

				// Signup is delayed by the button animation's duration, in the same way as in
				// LoginFragment.
				long delay = ButtonAnimatorUtil.scaleAndBack(signupButton, 1.1f);
				Jelly.handler.postDelayed(signupRunnable, delay);
			}

		});

		((EditText) view.findViewById(R.id.signup_confirm_password_edittext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done on the last field submits at once, with no animation delay. Returning
					// false keeps the editor's default handling.
					Jelly.handler.post(signupRunnable);
				}

				return false;
			}
		});

		setupSubtitleText(view);

		// What happens when you press back
		final ImageButton btnBack = (ImageButton) getView().findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

				Fragment fragment = new FacebookSignupFragment();

				transaction.replace(R.id.signup_login_root, fragment);

				transaction.commitAllowingStateLoss();

			}
		});


		// Prefill email and name from the sign-in hint credential, if any
		final EditText emailEditText = (EditText) getView().findViewById(R.id.signup_email_edittext);
		final EditText nameEditText = (EditText) getView().findViewById(R.id.signup_name_edittext);

		// When the extra is missing, both fields keep their layout text. getId() is the
		// credential's identifier and is written into the email field.
		Credential credential = (Credential) getActivity().getIntent().getParcelableExtra("com.obroria.jelly.SIGNIN_HINTS");
		if(credential!=null){
			emailEditText.setText(credential.getId());
			nameEditText.setText(credential.getName());
		}

	}

	private void fetchFieldsFromEditTexts() {
		// If the view is gone, for example when the delayed runnable fires after the view was
		// destroyed, all four fields become empty. The blank-field check then fails instead of
		// anything throwing.
		if (getView() != null) {
			Editable e = ((EditText) getView().findViewById(R.id.signup_name_edittext)).getText();
			name = e != null ? e.toString() : "";

			e = ((EditText) getView().findViewById(R.id.signup_email_edittext)).getText();
			email = e != null ? e.toString() : "";

			e = ((EditText) getView().findViewById(R.id.signup_password_edittext)).getText();
			password = e != null ? e.toString() : "";

			e = ((EditText) getView().findViewById(R.id.signup_confirm_password_edittext)).getText();
			confirmPassword = e != null ? e.toString() : "";
		} else {
			name = "";
			email = "";
			password = "";
			confirmPassword = "";
		}
	}

	private boolean hasBlankFields() {
		return name.length() == 0 || email.length() == 0 || password.length() == 0 || confirmPassword.length() == 0;
	}

	private boolean passwordMismatch() {
		// Exact, case-sensitive comparison.
		return !password.equals(confirmPassword);
	}

	private boolean passwordTooShort() {
		// Fewer than 8 characters is rejected: a 7-character password fails, while an 8-character
		// one passes.
		return password.length() < 8;
	}

	private boolean emailInvalid() {
		return !email.matches("(.+)@(.{3,})");
	}


	private void setupSubtitleText(View view) {
		TextView subtitle1 = (TextView) view.findViewById(R.id.signup_subtitle_textview_1);
		subtitle1.setText(R.string.welcome_signup_subtitle_1);
	}

	private void showConnectionErrorFragment(Exception e) {
		// Any attached host must be a PanelSwitchingActivity, because the cast below has no
		// instanceof check.
		if (getActivity() != null) {
			AlertFragment fr = new AlertFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("title_id", R.string.exception);
			bundle.putString("body", e.getMessage());
			fr.setArguments(bundle);

			((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(fr);

			if (getActivity() instanceof LoadingTogglerActivity)
				((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().loadingFragmentHide();
		} else {
			// When no activity is attached, a long toast is attempted with getContext(), and any
			// exception from it is ignored.
			try {
				Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception ignored) {}
		}
	}

	private void showDowntimeConnectionErrorFragment(DowntimeData downtimeData) {
		// Same as in LoginFragment: retry is turned off, and the flags go into the arguments of
		// the fragment that showFragment returns, whose bundle must be non-null.
		downtimeData.isRetryActionAllowed = false;
		if (getActivity() instanceof ContentSwitcherActivity) {
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity)getActivity();
			Fragment downtimeFragment = ConnectionErrorUtil.showFragment(contentSwitcherActivity.getContentFragmentSwitcher(), ConnectionErrorFragment.RetryAction.Login);

			Bundle bundle = downtimeFragment.getArguments();
			bundle.putBoolean("hide_topbar_buttons", true);
			bundle.putParcelable("downtime_data", downtimeData);
		}
	}

}
