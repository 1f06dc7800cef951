package com.pelneto.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.articletask.ProfileUpdateTask;
import com.pelneto.articletask.UpdateEmailTask;
import com.pelneto.articletask.UpdatePelnetoUserIdTask;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.ArticleMeta;
import com.pelneto.fragments.DobPickerFragment;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;

import java.util.Calendar;

/**
 * Edits the signed-in user's profile (request 22222): display name, bio and date of birth go to
 * ProfileUpdateTask, a new Pelneto id to UpdatePelnetoUserIdTask, a new email to UpdateEmailTask.
 * What the server took is written to the session user and the kept profile.
 */
public class EditProfileActivity extends BaseToolbarActivity implements ProfileUpdateTask.ProfileUpdateListener,
        UpdateEmailTask.UpdateEmailListener, UpdatePelnetoUserIdTask.UpdatePelnetoUserIdListener {

    public static final int REQUEST_CODE = 22222;

    private EditText nameInput, handleInput, bioInput, emailInput;
    private TextView dobText;
    private long dateOfBirth;
    private long requestId;
    private ArticleMeta user;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, EditProfileActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.pref_title_edit_profile));
        user = SessionManager.getInstance().getUser();
        if (user == null) {
            finish();
            return;
        }
        nameInput = findViewById(R.id.edit_profile_name);
        handleInput = findViewById(R.id.edit_profile_handle);
        bioInput = findViewById(R.id.edit_profile_bio);
        emailInput = findViewById(R.id.edit_profile_email);
        dobText = findViewById(R.id.edit_profile_dob);
        nameInput.setText(user.getShareUrl());
        handleInput.setText(user.getLocale());
        bioInput.setText(user.getProvider());
        emailInput.setText(user.getPosterUrl());
        if (!TextUtils.isEmpty(user.getDateOfBirth()) && TextUtils.isDigitsOnly(user.getDateOfBirth())) {
            dateOfBirth = Long.parseLong(user.getDateOfBirth());
            showDob();
        }
        dobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DobPickerFragment picker = new DobPickerFragment();
                picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker hands the month as 1 to 12.
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(year, month - 1, day);
                        dateOfBirth = calendar.getTimeInMillis();
                        showDob();
                    }
                });
                picker.show(getSupportFragmentManager(), "dob");
            }
        });
        findViewById(R.id.edit_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showDob() {
        dobText.setText(android.text.format.DateFormat.getDateFormat(this).format(dateOfBirth));
    }

    private void save() {
        requestId = System.currentTimeMillis();
        String handle = handleInput.getText().toString().trim();
        if (!TextUtils.isEmpty(handle) && !handle.equals(user.getLocale()))
            new UpdatePelnetoUserIdTask(user.getLocale() != null ? user.getLocale() : "", handle, this, requestId).execute();
        String email = emailInput.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && !email.equals(user.getPosterUrl()))
            new UpdateEmailTask(email, email, this, requestId).execute();
        ProfileUpdateTask.ProfileUpdateParams params = new ProfileUpdateTask.ProfileUpdateParams();
        params.displayName = nameInput.getText().toString().trim();
        params.bio = bioInput.getText().toString().trim();
        params.profileImageUrl = user.getVideoUrl();
        params.coverImageUrl = user.getCoverImageUrl();
        params.vuId = user.getLocale();
        params.email = user.getPosterUrl();
        params.phoneNumber = user.getAuthorName();
        params.dateOfBirth = dateOfBirth;
        if (!params.hasDisplayName()) {
            nameInput.setError(getString(R.string.edit_profile_name));
            return;
        }
        new ProfileUpdateTask(params, this, requestId, AppUtils.getPlaySession()).execute();
    }

    @Override
    public void onUpdateFinished(int code, ProfileUpdateTask.ProfileUpdateParams params, long requestId) {
        if (code != 200) {
            ToastUtils.showSimpleToast(this, getString(R.string.edit_profile_failed));
            return;
        }
        user.setDisplayName(params.displayName);
        user.setProvider(params.bio);
        if (params.dateOfBirth != 0)
            user.setHeadline(String.valueOf(params.dateOfBirth));
        keepUser();
        ToastUtils.showSimpleToast(this, getString(R.string.edit_profile_saved));
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onEmailUpdated(String email, long requestId) {
        user.setAuthorEmail(email);
        keepUser();
    }

    @Override
    public void onEmailUpdateFailed(String email, int errorCode, long requestId) {
        ToastUtils.showSimpleToast(this, getString(R.string.edit_profile_failed));
    }

    @Override
    public void onUpdateSucceeded(String vuId, long requestId) {
        // The task hands back the old id; the new one is the one typed.
        user.setLocale(handleInput.getText().toString().trim());
        keepUser();
    }

    @Override
    public void onUpdateFailed(String vuId, int errorCode, String status, long requestId) {
        ToastUtils.showSimpleToast(this, TextUtils.isEmpty(status) ? getString(R.string.edit_profile_failed) : status);
    }

    /** The session user and its kept profile take the saved values. */
    private void keepUser() {
        SessionManager.getInstance().saveUser(user);
        CouchBaseManager.getInstance().save(new UserDataMapper().toUserProfile(user), true);
    }

    @Override
    public void onEmailUpdateCancelled(String email, long requestId) {
    }

    @Override
    public void onUpdateCancelled(String vuId, long requestId) {
    }

    @Override
    public void onUpdateCancelled(long requestId) {
    }

    @Override
    public void onDownloadProgress(float progress, long requestId) {
    }

    @Override
    public void onUploadProgress(float progress, long requestId) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile;
    }
}
