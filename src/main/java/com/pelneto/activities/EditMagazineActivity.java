package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.listeners.ActivityCallback;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;

/**
 * Creates a magazine (no magazine given) or renames one: saved through
 * MagazineSyncTask "create" or "update" (/api/v2/magazine/create|update). A magazine created with
 * a story id ("sId") holds that story first.
 */
public class EditMagazineActivity extends BaseToolbarActivity implements ActivityCallback {

    private ArticlePost magazine;
    private boolean creating;
    private EditText nameInput;

    public static void launch(Activity activity, ArticlePost magazine, int requestCode) {
        Intent intent = new Intent(activity, EditMagazineActivity.class);
        if (magazine != null) intent.putExtra("mID", magazine.getId());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("mID");
        magazine = id != null ? MagazineRepository.getInstance().getCachedMagazine(id) : null;
        creating = magazine == null;
        if (creating) {
            magazine = new ArticlePost();
            magazine.setSourceType(SettingsModel.getInstance().getSettings().getCountryCode());
        }
        setTitle(creating ? "New Magazine" : "Edit Magazine");
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = getResources().getDimensionPixelSize(R.dimen.list_card_margin_sides);
        form.setPadding(pad, pad, pad, pad);
        nameInput = new EditText(this);
        nameInput.setHint("Magazine name");
        nameInput.setText(magazine.getTitle());
        form.addView(nameInput);
        ((FrameLayout) findViewById(R.id.fragment_container)).addView(form);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showSimpleToast(getApplicationContext(), "Name cannot be empty");
            return;
        }
        magazine.setTitle(name);
        new MagazineSyncTask(this, magazine, getIntent().getStringExtra("sId"), creating ? "create" : "update", null,
                AppUtils.getSessionToken()).executeOnExecutor(RequestExecutor.defaultPool);
    }

    @Override
    public void onCreated(String slug, Integer code) {
        done(code);
    }

    @Override
    public void onUpdated(String slug, Integer code) {
        done(code);
    }

    private void done(Integer code) {
        if (code == null || code != 0) {
            ToastUtils.showSimpleToast(getApplicationContext(), "Couldn't save the magazine");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("mID", magazine.getId()));
        finish();
    }
}
