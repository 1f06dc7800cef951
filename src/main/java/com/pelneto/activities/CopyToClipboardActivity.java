package com.pelneto.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelneto.util.ToastUtils;

/**
 * The "Copy link" target of the share sheet: puts the shared text (EXTRA_TEXT) on the clipboard
 * and closes at once.
 */
public class CopyToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
            ToastUtils.showSimpleToast(getApplicationContext(), "Link copied");
        }
        finish();
    }
}
