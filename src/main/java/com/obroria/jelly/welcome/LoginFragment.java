/*
 * Login screen of the signup flow. The Go button, or the keyboard's Done action on the password
 * field, runs loginRunnable, which shows a loading panel and passes the credentials to
 * UserStatusCheck along with a listener that sends downtime and connection failures to error
 * screens. A dialog, opened from the underlined recover-password link, runs a PasswordRecoveryTask
 * and reports its status code as a toast. The back button swaps this fragment for
 * FacebookSignupFragment in the shared signup_login_root container. Each UI step is guarded by an
 * instanceof check on the host activity, so a host lacking that interface simply skips the step.
 */
package com.obroria.jelly.welcome;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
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

import com.obroria.jelly.BaseJellyActivityInterface;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;

public class LoginFragment extends Fragment {

	/**
	 * The Go button and the Done key share this runnable, so both run the same login code. It may
	 * run after a delay, so it reads the view again and does nothing if the view is already gone.
	 */
	private Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			Jelly.analyticsTracker().trackEvent("signup", "login_start", null, -1, null);

			if (getView() != null) {
				Editable e = ((EditText) getView().findViewById(R.id.login_email_edittext)).getText();
				// A null Editable is treated as empty text, so it fails the length check below
				// instead of throwing.
				String email = e != null ? e.toString() : "";

				e = ((EditText) getView().findViewById(R.id.login_password_edittext)).getText();
				String password = e != null ? e.toString() : "";

				// Both fields only need to be non-empty. The email format is not checked here,
				// unlike in SignupFragment.
				if (email.length() > 0 && password.length() > 0) {

					// showConnectionErrorFragment hides this loading panel again when the
					// connection fails.
					if (getActivity() instanceof LoadingTogglerActivity)
						((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().loadingFragmentShow("Logging In");

					// Success handling is not in this fragment. Only the downtime and
					// connection-error callbacks are wired here.
					UserStatusCheck.getEmailLoginTask(email, password, getActivity(), new UserStatusCheck.ConnectionErrorListener() {

						@Override
						public void onDowntime(DowntimeData downtimeData) {
							showDowntimeConnectionErrorFragment(downtimeData);
						}

						@Override
						public void onConnectionError(Exception e) {
							showConnectionErrorFragment(e);
						}
					}, true);

				} else if (getActivity() instanceof PanelSwitchingActivity) {
					// Reached when either field is blank. If the host cannot switch panels, a
					// blank field gives no feedback at all.
					AlertFragment fr = new AlertFragment();
					Bundle bundle = new Bundle();
					// Here the alert gets string resource ids under title_id and body_id.
					// showConnectionErrorFragment passes a literal body string instead.
					bundle.putInt("title_id", R.string.exception);
					bundle.putInt("body_id", R.string.exception_blank_field);
					fr.setArguments(bundle);

					((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(fr);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View loginGoButton = view.findViewById(R.id.login_go_button);
		loginGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard for this window before the button animation and the
				// login start.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginGoButton.getWindowToken(), 0);

				// The value returned by scaleAndBack is used as a delay in milliseconds, so login
				// starts only after the button's scale animation has had that long to play.
				long delay = ButtonAnimatorUtil.scaleAndBack(loginGoButton, 1.1f);
				Jelly.handler.postDelayed(loginRunnable, delay);
			}
		});

		((EditText) view.findViewById(R.id.login_password_edittext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts login. Returning false leaves the event unconsumed,
				// so the editor's default handling for that action still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Jelly.handler.post(loginRunnable);
				}

				return false;
			}
		});

		final TextView recoverPasswordTextView = (TextView) view.findViewById(R.id.login_recover_password);
		final TextView loginEmailEditText = (TextView) view.findViewById(R.id.login_email_edittext);

		// OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds the underline.
		recoverPasswordTextView.setPaintFlags(recoverPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		recoverPasswordTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text currently in the login email field, possibly empty, becomes the
				// dialog's starting text.
				showRecoverPasswordDialog(String.valueOf(loginEmailEditText.getText()));
			}
		});

		// What happens when you press back
		final ImageButton btnBack = (ImageButton) getView().findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// This replaces the container directly rather than going through
				// SignupLoginRootFragment.setContentType, so that class's currentContentType is
				// left unchanged. commitAllowingStateLoss lets the commit go through even after
				// the activity has saved its state, but then the change is not part of that saved
				// state.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

				Fragment fragment = new FacebookSignupFragment();

				transaction.replace(R.id.signup_login_root, fragment);

				transaction.commitAllowingStateLoss();

			}
		});

	}

	private void showRecoverPasswordDialog(final String initialEmail) {
		// The view is inflated with a null parent and given to the dialog through setView. The
		// dialog is shown at once and kept in a final local so the Go handler can dismiss it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.login_recover_password, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).show();

		final View recoverPasswordGoButton = view.findViewById(R.id.login_recover_password_go_button);
		final TextView recoverPasswordEditText = (TextView) view.findViewById(R.id.login_recover_password_edittext);
		recoverPasswordEditText.setText(initialEmail);
		recoverPasswordGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email is captured at click time, so edits made during the button animation
				// do not change the request.
				final String email = String.valueOf(recoverPasswordEditText.getText());
				Runnable requestRunnable = new Runnable() {
					@Override
					public void run() {
						// The dialog closes before the request starts. The result appears only as
						// a toast, never in the dialog.
						dialog.dismiss();
						new PasswordRecoveryTask(email, new PasswordRecoveryTask.Listener() {
							@Override
							public void passwordRecoveryDone(int statusCode) {
								// The task finishes asynchronously, possibly after this fragment
								// has been detached. When getActivity() returns null or
								// isRunning() is false, the result is dropped silently.
								Context context = getActivity();
								if (context != null &&
										context instanceof BaseJellyActivityInterface &&
										((BaseJellyActivityInterface)context).isRunning()) {
									String message;
									// Example: a 201 response maps to the Facebook-user message. A
									// status of 0, left when the request threw, falls through to
									// the general error message.
									if (statusCode == PasswordRecoveryTask.SUCCESS_CODE) {
										message = context.getString(R.string.welcome_login_recover_password_successfully_sent);
									} else if (statusCode == PasswordRecoveryTask.FACEBOOK_USER_CODE) {
										message = context.getString(R.string.welcome_login_recover_password_facebook_user);
									} else if (statusCode == PasswordRecoveryTask.INVALID_EMAIL_CODE) {
										message = context.getString(R.string.welcome_login_recover_password_invalid_email);
									} else {
										message = context.getString(R.string.welcome_login_recover_password_general_error);
									}
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
							}
						}).execute();
					}
				};
				long delay = ButtonAnimatorUtil.scaleAndBack(recoverPasswordGoButton, 1.1f);
				Jelly.handler.postDelayed(requestRunnable, delay);
			}
		});
	}

	private void showConnectionErrorFragment(Exception e) {
		// Nothing is shown unless the host can switch panels, and the loading panel is hidden only
		// inside this branch. A null message from e.getMessage() is stored as a null body.
		if (getActivity() != null && getActivity() instanceof PanelSwitchingActivity) {
			AlertFragment fr = new AlertFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("title_id", R.string.exception);
			bundle.putString("body", e.getMessage());
			fr.setArguments(bundle);

			((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(fr);

			if (getActivity() instanceof LoadingTogglerActivity)
				((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().loadingFragmentHide();
		}

	}

	private void showDowntimeConnectionErrorFragment(DowntimeData downtimeData) {
		// Retry is turned off on the DowntimeData object passed in, before it goes to the error
		// screen.
		downtimeData.isRetryActionAllowed = false;
		if (getActivity() instanceof ContentSwitcherActivity) {
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity)getActivity();
			// The two flags are written into the argument bundle of the fragment that showFragment
			// returns, after that call has run. That bundle must be non-null here.
			Fragment downtimeFragment = ConnectionErrorUtil.showFragment(contentSwitcherActivity.getContentFragmentSwitcher(), ConnectionErrorFragment.RetryAction.Login);

			Bundle bundle = downtimeFragment.getArguments();
			bundle.putBoolean("hide_topbar_buttons", true);
			bundle.putParcelable("downtime_data", downtimeData);
		}
	}

}
