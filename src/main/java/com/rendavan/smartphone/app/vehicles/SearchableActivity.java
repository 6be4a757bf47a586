/*
 * Adds a toolbar search box to vehicle screens. showSearchView hides the logo and the search menu
 * item and shows a focused box with the keyboard, and collapseSearchView undoes all of that. A
 * search runs when a suggestion is picked or the keyboard's search action is pressed. Back closes
 * an open box before normal back handling. setSearchBox must have run, and itemSearch must be
 * assigned, before showing or collapsing, since both are used without checks.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.Rendavan;
import com.rendavan.smartphone.common.activities.MainActivityVehicleSummary;
import com.rendavan.smartphone.components.views.ClearableAutoCompleteTextView;

public class SearchableActivity extends MainActivityVehicleSummary {

    protected ClearableAutoCompleteTextView searchBox;
    /**
     * Assigned outside this class. Showing and collapsing the search box flip its visibility.
     */
    protected MenuItem itemSearch;

    protected void getVehicles() {
        Rendavan.fetchVehicles();
    }

    protected void setSearchBox() {
        searchBox = (ClearableAutoCompleteTextView) findViewById(R.id.toolbar_searchbox);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performSearch();
            }
        });
        searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                // The first press on the clear button empties the text. A press on an already
                // empty box closes the search view.
                if (searchBox.getText().length() > 0) {
                    searchBox.setText("");
                } else {
                    collapseSearchView();
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBox.dismissDropDown();
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchBox.setHint(getText(R.string.search, R.string.key_search));
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when there was no open search box to close.
        if (!collapseSearchView())
            super.onBackPressed();
    }

    /**
     * Returns true only when the box was visible and has now been hidden. The keyboard is
     * dismissed through the box's window token, and then checkShowAll runs.
     */
    protected Boolean collapseSearchView() {
        if (searchBox.getVisibility() == View.VISIBLE) {
            searchBox.setVisibility(View.GONE);
            searchBox.setText("");
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            itemSearch.setVisible(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
            checkShowAll();
            return true;
        }
        return false;
    }

    protected void showSearchView() {
        searchBox.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        itemSearch.setVisible(false);
        searchBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * In this class it only dismisses the keyboard, and subclasses add the actual search.
     */
    protected void performSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    /**
     * Hook called after the search box collapses; it does nothing in this class.
     */
    protected void checkShowAll() {

    }

}
