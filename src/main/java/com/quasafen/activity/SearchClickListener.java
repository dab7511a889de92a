/*
 * Forwards a click to onSearchClick on the clicked view, which must be an AnSearchView or the cast
 * throws.
 */
package com.quasafen.activity;

import android.view.View;

import com.quasafen.search.AnSearchView;

class SearchClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        ((AnSearchView)view).onSearchClick();
    }
}
