/*
 * Checks that Firebase's signed-in user owns the number passed in, then fetches a fresh ID token
 * for that user and starts PhoneAuthTask with it. When the server rejects the verification the
 * task calls onPhoneAuthStatusThree, which signs Firebase out so the next attempt starts from no
 * user.
 */
package com.pelneto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.signin.phone.PhoneAuthTask;
import com.pelneto.util.ToastUtils;

/**
 * Verifies the number NumberLoginActivity passes ("number") with Firebase phone auth, then hands
 * the verified account and its ID token to PhoneAuthTask, which signs in at
 * /api/auth/phone/firebase/authorize and closes this screen with result code 2000.
 */
public class VerifyPhoneActivity extends BaseToolbarActivity {

    private String number;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.verify_phone_title));
        number = getIntent().getStringExtra("number");
        ((TextView) findViewById(R.id.phone_number)).setText(getString(R.string.verify_phone_code_sent, number));
        // Views are looked up only after super.onCreate, because that call sets the layout from
        // getLayoutId.
        progress = findViewById(R.id.verify_progress);
        findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    /** The account Firebase verified for this number; its ID token goes to the server. */
    private void verify() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The number must equal the user's phone number exactly as strings, so "+919876543210"
        // checked against "9876543210" fails. No user, a missing extra or a different number all
        // just show the failure toast.
        if (user == null || number == null || !number.equals(user.getPhoneNumber())) {
            ToastUtils.showSimpleToast(this, getString(R.string.verify_phone_failed));
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // true forces a new token from Firebase instead of a cached one. The listener runs on the
        // main thread, where it hides the progress view on every outcome.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                progress.setVisibility(View.GONE);
                if (!task.isSuccessful()) {
                    ToastUtils.showSimpleToast(VerifyPhoneActivity.this, getString(R.string.verify_phone_failed));
                    return;
                }
                new PhoneAuthTask(VerifyPhoneActivity.this, task.getResult().getToken(), user,
                        getString(R.string.auth_phone_status_1)).execute();
            }
        });
    }

    /** The server could not confirm the verification: Firebase forgets it and the user verifies again. */
    public void onPhoneAuthStatusThree() {
        // With Firebase signed out, the next tap of the button finds no user and fails until the
        // number is verified again.
        FirebaseAuth.getInstance().signOut();
        ToastUtils.showSimpleToast(this, getString(R.string.verify_phone_failed));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_phone;
    }
}
