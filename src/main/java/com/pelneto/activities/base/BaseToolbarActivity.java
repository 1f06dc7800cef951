/*
 * Overridable base whose onCreate applies getLayoutId and the toolbar. Its up arrow finishes the
 * screen rather than navigating to a parent, and applyTheme recolours that same toolbar.
 */
package com.pelneto.activities.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelneto.R;

/**
 * Base of the screens with a toolbar: sets the content layout the subclass names and makes the
 * layout's toolbar the action bar. getLayoutId gives the content layout id (by default a toolbar
 * over a fragment container), getContentType gives 1 (the default) for a toolbar with the up
 * arrow, which closes the screen.
 */
public class BaseToolbarActivity extends AppCompatActivity {

    protected int getLayoutId() {
        return R.layout.activity_grid_container;
    }

    /**
     * Any value other than 1 keeps the toolbar but hides the up arrow.
     */
    protected int getContentType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(getContentType() == 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow sends; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Colours the toolbar for night mode (dark) or for day. */
    public void applyTheme(boolean dark) {
        // The toolbar is looked up again on each call, so a layout without one makes this do
        // nothing. For example, dark true paints it R.color.Black.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        if (toolbar != null)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, dark ? R.color.Black : R.color.primaryColor));
    }
}
