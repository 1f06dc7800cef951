/*
 * Collects a phone number for sign-in. Tapping the country code view opens a list dialog filled
 * from a raw text resource, and picking a row writes that row's last tab-separated column back
 * into the view. The login button joins the code and the typed digits, checks the length and, if
 * it passes, signs out of Firebase and starts VerifyPhoneActivity for a result. Any result that
 * comes back closes this screen, and finish always reports 2000, the same number start uses as its
 * request code.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.data.Language;
import com.pelneto.data.MediaInfo;
import com.pelneto.listeners.DialogListener;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumberLoginActivity extends AppCompatActivity {

	private static final int RC_VERIFY_PHONE = 2111;
	EditText numberField;
	Button loginButton;

	public NumberLoginActivity() {
		String[] countryCodes = {"+91", "+1"};
	}

	public static Intent createIntent(Activity context) {
		return new Intent(context, NumberLoginActivity.class);
	}

	/**
	 * Launches with request code 2000, the same value finish returns as the result code, so a
	 * caller can compare the two to recognise this screen's return.
	 */
	public static void start(Activity context) {
		context.startActivityForResult(createIntent(context), 2000);
	}

	@Override
	public void finish() {
		// Sets 2000 with the launching intent on every close, whether or not verification
		// happened.
		setResult(2000, getIntent());
		super.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes after any sub-activity result, whatever its resultCode, so returning from
		// verification always leaves this screen as well.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_login);
		numberField = (EditText) findViewById(R.id.enter_number_edittext);
		loginButton = (Button) findViewById(R.id.login_btn);

		final TextView countryCodeView = (TextView) findViewById(R.id.country_code_spinner);
		countryCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final CustomAlertDialog alert = new CustomAlertDialog(NumberLoginActivity.this, countryCodeView);
				alert.setStyle(CustomAlertDialog.AlertStyle.LIST);
				final List<MediaInfo> list = new ArrayList<>();
				// Each line of this raw resource becomes one list entry; the whole line is stored
				// as both type and url, and the caption names the row's font (English).
				final int resId = ResourceUtils.getResourceId(getApplicationContext(), "telelphone_country_codes", "raw");
				// If the resource can't be read, the exception is swallowed and the list stays
				// empty, so the dialog still opens but with no rows.
				try {
					String data = ResourceUtils.readRawText(getApplicationContext(), resId);
					if (StringUtils.isNotBlank(data)) {
						final List<String> dataList = Arrays.asList(data.split("\n"));
						for (String s : dataList) {
							final MediaInfo mediaInfo = new MediaInfo();
							mediaInfo.setType(s);
							mediaInfo.setUrl(s);
							mediaInfo.setCaption(Language.ENGLISH.getCode());
							list.add(mediaInfo);
						}
						alert.setItems(list);
					}
				} catch (Exception e) {
					// Do Nothing
				}
				alert.setItems(list);
				alert.setListener(new DialogListener() {
					@Override
					public void onOptionSelected(final View view, final int index) {
						// index is a position in list, which holds the resource's lines in file
						// order.
						final MediaInfo mediaInfo = list.get(index);
						// The dialling code is the last tab-separated column of the line
						final String countryCode = mediaInfo.getUrl().split("\t")[mediaInfo.getUrl().split("\t").length - 1];
						countryCodeView.setText(countryCode);
					}

					@Override
					public void onShow(final Dialog dialog) {
					}

					@Override
					public void onPositiveClick(final Dialog dialog) {
					}

					@Override
					public void onNegativeClick(final Dialog dialog) {
					}

					@Override
					public void onDismiss(final Dialog dialog) {
					}
				});
				alert.show();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The leading empty string makes this String concatenation of the view's
				// CharSequence and the typed text, e.g. "+91" and "9876543" give "+919876543".
				String number = "" + countryCodeView.getText() + numberField.getText().toString();
				// The length includes the country code: "+91" plus "9876543" is 10 characters and
				// passes, while "+1" plus "5551234" is 9 and fails; no digit check is made.
				if (StringUtils.isNotBlank(number) && number.length() >= 10) {
					// Any current Firebase user is signed out before the new number is verified.
					FirebaseAuth.getInstance().signOut();
					Intent intent = new Intent(NumberLoginActivity.this, VerifyPhoneActivity.class);
					intent.putExtra("number", number);
					startActivityForResult(intent, RC_VERIFY_PHONE);
				} else {
					if (numberField != null) {
						numberField.setError("Invalid mobile number");
						numberField.requestFocus();
					}
					ToastUtils.showSimpleToast(NumberLoginActivity.this, "Invalid mobile number");
				}
			}
		});
	}


}
