package app.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

/**
 * The check-in screen ProfileFragment opens: a dialog to type the check-in text (up to 160
 * characters). Saving sends it with the last location, as ProfileFragment.fetchCheckinStatus does,
 * and goes back to the profile.
 */
public class CheckinStatusCallback extends BaseFragment {
	EditText statusInput;
	TextView charCountView;
	boolean saving;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new CheckinBackKeyListener(this));

		Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setTitle(R.string.checkin_txt);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		statusInput = new EditText(getActivity());
		statusInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(160) });
		statusInput.addTextChangedListener(new CharLimitWatcher(this));
		charCountView = new TextView(getActivity());
		charCountView.setText("160");
		Button submit = new Button(getActivity());
		submit.setText(R.string.Save);
		submit.setOnClickListener(new SubmitClickListener(this, dialog));
		Button cancel = new Button(getActivity());
		cancel.setText(R.string.dlg_no);
		cancel.setOnClickListener(new CheckinCancelClickListener(this, dialog));
		layout.addView(statusInput);
		layout.addView(charCountView);
		layout.addView(submit);
		layout.addView(cancel);
		dialog.setContentView(layout);
		dialog.show();
		return view;
	}

	/** Stores and sends the check-in text; refresh is unused here. */
	public void saveStatus(final String text, boolean refresh) {
		saving = true;
		final UserPrefs prefs = new UserPrefs(getActivity());
		prefs.setTableKeyC(text);
		getHostActivity().setProgressVisible(true);
		new SaveLocationTask(getActivity(), new ShowHideCallback() {
			@Override
			public void onShow() {
				saving = false;
				getHostActivity().setProgressVisible(false);
				DialogUtils.showShortToast(getActivity(), ChatConstants.pleaseTryAgainKey);
			}

			@Override
			public void onHide() {
				saving = false;
				getHostActivity().setProgressVisible(false);
				getActivity().getSupportFragmentManager().popBackStack();
				((MainActivity) getActivity()).refreshListener();
			}
		}).execute(new String[] { "" + ProfileFragment.latitude, "" + ProfileFragment.longitude, prefs.getTableKeyI(),
				AppUtils.base64Encode(AppUtils.encode(text)), AppUtils.base64Encode(AppUtils.encode(prefs.getTableKeyH())),
				prefs.getTableKeyA() });
	}
}
