/*
 * Finds the document screen's selection, copy, share, search and help entries in the action-bar
 * menu, and sets how each one is shown and which light and dark icons it uses. loadActionBar looks
 * the items up by id and then calls updateButtons. updateButtons applies three display values in
 * turn: one to the tool buttons, one to help and one to the remaining selection buttons. Each
 * value comes from the inherited getShowAsAction and getRemaining, and the remaining budget of one
 * pass feeds the next. hideDebugButtons then reapplies 512 to the selection buttons that were set
 * last.
 */
package com.quasafen.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.quasafen.pbx1.kjv.R;

public class DocumentMenuButtons extends ActionBarButtons {

	/**
	 * Must be assigned before loadActionBar runs, since every item lookup goes through it.
	 */
	public Menu menu;

	MenuItem selectMoreItem;
	MenuItem selectAllItem;
	MenuItem selectDocumentItem;
	MenuItem selectParentSectionItem;
	MenuItem selectSectionItem;
	MenuItem selectTableItem;
	MenuItem selectRowItem;
	MenuItem selectCellItem;
	MenuItem selectParagraphItem;
	MenuItem selectSentenceItem;
	MenuItem selectNextItem;
	MenuItem selectPreviousItem;
	MenuItem copyItem;
	MenuItem longShareItem;
	MenuItem shortShareItem;
	MenuItem deviceSearchItem;
	MenuItem turboSearchItem;
	MenuItem webSearchItem;
	MenuItem helpItem;

	/**
	 * The body is empty, so the messages logged in this class go nowhere.
	 */
	protected static final void logMessage(String msg) {
	}

	/**
	 * Returns the requested budget unchanged; the default argument is ignored, so a -1 request
	 * stays -1.
	 */
	public int resolveLayout(final int available, int default_flags) {
		return available;
	}

	protected void updateButtons() {
		logMessage("UpdateButtons: just using default button layout from XML");
		// Because resolveLayout returns its first argument, the first pass works with -1 and each
		// later pass works with the remaining value from the pass before it.
		int available = this.resolveLayout(-1, 8);
		int showAsAction = this.getShowAsAction(available, 8);
		int remaining = this.getRemaining(available, 8);
		this.updateToolButtons(showAsAction);

		available = this.resolveLayout(remaining, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		showAsAction = this.getShowAsAction(available, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		remaining = this.getRemaining(available, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		this.updateHelpButton(showAsAction);

		available = this.resolveLayout(remaining, 8);
		showAsAction = this.getShowAsAction(available, 8);
		remaining = this.getRemaining(available, 8);
		this.updateButtonIcons(showAsAction);
		// Runs after updateButtonIcons and touches the same eight items, so 512 replaces the value
		// the third pass has just set.
		this.hideDebugButtons();
	}

	/**
	 * Covers eight selection items, all sharing the document icon pair.
	 */
	public void updateButtonIcons(int showAsAction) {
		setItemIcons(selectAllItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectParentSectionItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectSectionItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectTableItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectRowItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectCellItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectSentenceItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectPreviousItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
	}

	/**
	 * Passes the light and dark icon ids on to the inherited updateButtonWithShowAsAction together
	 * with the display value.
	 */
	void setItemIcons(MenuItem item, int showAsAction, int iconLight, int iconDark) {
		updateButtonWithShowAsAction(item, showAsAction, iconLight, iconDark);
	}

	public void hideDebugButtons() {
		logMessage("hiding debug buttons");
		updateButtonIcons(512);
	}

	/**
	 * Covers ten items: four selection items with the document icons, then copy, two share and
	 * three search items, each with its own icon pair.
	 */
	public void updateToolButtons(int showAsAction) {
		setItemIcons(selectMoreItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectNextItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectDocumentItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(selectParagraphItem, showAsAction, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		setItemIcons(copyItem, showAsAction, R.drawable.ic_action_copy_holo_light, R.drawable.ic_action_copy_holo_dark);
		setItemIcons(longShareItem, showAsAction, R.drawable.ic_action_share_holo_light, R.drawable.ic_action_share_holo_dark);
		setItemIcons(shortShareItem, showAsAction, R.drawable.ic_action_share_holo_light, R.drawable.ic_action_share_holo_dark);
		setItemIcons(deviceSearchItem, showAsAction, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
		setItemIcons(turboSearchItem, showAsAction, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
		setItemIcons(webSearchItem, showAsAction, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
	}

	public void updateHelpButton(int showAsAction) {
		setItemIcons(helpItem, showAsAction, R.drawable.ic_action_help_holo_light, R.drawable.ic_action_help_holo_dark);
	}

	@Override
	public void loadActionBar() {
		// The base setup runs first; the lookups below go through menu, and Menu.findItem returns
		// null for any id the menu lacks.
		super.loadActionBar();
		selectMoreItem = menu.findItem(R.id.select_more);
		selectAllItem = menu.findItem(R.id.select_all);
		selectDocumentItem = menu.findItem(R.id.select_document);
		selectParentSectionItem = menu.findItem(R.id.select_parent_section);
		selectSectionItem = menu.findItem(R.id.select_section);
		selectTableItem = menu.findItem(R.id.select_table);
		selectRowItem = menu.findItem(R.id.select_row);
		selectCellItem  = menu.findItem(R.id.select_cell);
		selectParagraphItem = menu.findItem(R.id.select_paragraph);
		selectSentenceItem  = menu.findItem(R.id.select_sentence);
		selectNextItem  = menu.findItem(R.id.select_next);
		selectPreviousItem  = menu.findItem(R.id.select_previous);
		copyItem = menu.findItem(R.id.copy);
		longShareItem = menu.findItem(R.id.long_share);
		shortShareItem = menu.findItem(R.id.short_share);
		deviceSearchItem = menu.findItem(R.id.device_search);
		turboSearchItem = menu.findItem(R.id.turbo_search);
		webSearchItem = menu.findItem(R.id.web_search);
		helpItem = menu.findItem(R.id.help_contents);
		// The layout is applied only after every item has been looked up, since updateButtons
		// reads all of these fields.
		updateButtons();
	}
}
