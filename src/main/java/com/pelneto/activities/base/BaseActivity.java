/*
 * Abstract base whose onCreate sets the subclass's layout and adopts its toolbar. Subclasses must
 * call super.onCreate before looking up any views.
 */
package com.pelneto.activities.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelneto.R;

/**
 * Base of the older toolbar screens: sets the layout of getLayoutId and makes its toolbar the
 * action bar, with the up arrow when getContentType is 1.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract int getContentType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        // A layout without a view of id toolbar_actionbar gets no action bar and no up arrow.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(getContentType() == 1);
        }
    }

}
