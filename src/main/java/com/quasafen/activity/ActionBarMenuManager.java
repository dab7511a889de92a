/*
 * Decides which items of an Android options menu appear as action bar buttons, and with what
 * show-as-action value, for either the normal action bar or an extra submenu. initMenu looks up
 * every item in optionsMenu, inflates the options menu resource again into the extra submenu for
 * the normal bar, takes the search view and lays the bar out. layoutButtons runs trial passes of
 * updateButtons with layoutPending set, in which no item is changed and only searchBoxFits is
 * measured, narrowing the search box until the buttons fit, and then runs one applying pass.
 * updateButtons estimates free button slots from the screen width and hands them to button groups
 * in priority order before setting fixed values on the rest. The flag setters refresh the layout
 * only when a flag changes, and clearActivity detaches everything so later calls do nothing.
 */
package com.quasafen.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewConfiguration;

import com.quasafen.pbx1.kjv.R;
import com.quasafen.search.AnSearchView;

/**
 * One instance serves either the normal action bar or the extra submenu, chosen by the flag passed
 * to initMenu; both modes look up the same items but differ in which state changes they accept and
 * which items they force shown.
 */
public class ActionBarMenuManager extends ActionBarButtons {
	/**
	 * Lower bound in dp for one action bar button; computeRemainingButtons raises a smaller action
	 * bar height to this before dividing the free width by it.
	 */
	private static final int D_dpMinimumButtonWidth = 56;

	/**
	 * Item references are filled by initMenuItems through Menu.findItem, so a field is null when
	 * the inflated menu lacks that id; updateButton receives them as they are.
	 */
	private MenuItem buyItem;
	private MenuItem consumeItem;
	private MenuItem trialNowStepItem;

	private MenuItem feedbackItem;
	private MenuItem helpContentsItem;
	private MenuItem backtrackAllItem;
	private MenuItem backtrackItem;
	private MenuItem findNextItem;
	private MenuItem findPrevItem;
	private MenuItem docPrevItem;
	private MenuItem docNextItem;
	private MenuItem settingsItem;
	private MenuItem pageUpItem;
	private MenuItem pageDownItem;
	private MenuItem pageTopItem;
	private MenuItem pageBottomItem;
	private MenuItem zoomInItem;

	/** The zoom_out command menu. */
	private MenuItem zoomOutItem;
	/** The select_all command menu. */
	private MenuItem selectAllItem;
	/** The copy command menu. */
	private MenuItem copyItem;

	/** The web_search command menu. */
	private MenuItem webSearchItem;

	/** The turbo_search command menu. */
	private MenuItem turboSearchItem;

	/** The device_search command menu. */
	private MenuItem deviceSearchItem;

	/** The scroll_up command menu. */
	private MenuItem scrollUpItem;
	/** The scroll_down command menu. */
	private MenuItem scrollDownItem;
	/** The roll_up command menu. */
	private MenuItem rollUpItem;
	/** The roll_down command menu. */
	private MenuItem rollDownItem;
	private MenuItem toggleThemeItem;

	/**
	 * Holds the extra submenu; initMenuItems calls getSubMenu on it, so the menu must contain this
	 * id with a submenu.
	 */
	private MenuItem extraMenuItem;
	/**
	 * The caller must set this before initMenu, because initMenuItems looks up every item in it;
	 * clearActivity sets it back to null.
	 */
	public Menu optionsMenu;
	SubMenu extraSubMenu;
	MenuItem searchItem;
	/**
	 * Last show-as-action value given to updateQueryClassButton, stored even when the query class
	 * item is missing.
	 */
	int queryClassShowAsAction = 0;
	MenuItem queryClassItem;
	MenuItem longShareItem;
	MenuItem shortShareItem;
	/**
	 * True only while layoutButtons runs its trial passes; updateButton, updateActivityMenu and
	 * the final part of updateButtons skip their work while it is set, so trials only measure and
	 * change no item.
	 */
	private boolean layoutPending = false;
	/**
	 * Set once per initMenu; true makes this instance the extra submenu, where the find, document
	 * and zoom buttons are always shown and state-change calls are ignored.
	 */
	private boolean extraMenuActive = false;
	private boolean searchViewAvailable = true;
	/**
	 * Search box modes that layoutButtons tries from widest to narrowest; computeRemainingButtons
	 * passes longSearch and searchBoxIconOnly to AnSearchView.dpDetermineWidth, and
	 * searchBoxCollapsible picks the search item's show-as-action value.
	 */
	private boolean longSearch = true;
	public boolean searchBoxIconOnly = false;
	boolean searchBoxCollapsible = false;
	boolean bExpanded = false;
	/**
	 * Set by each updateButtons pass to whether a slot was still free when the settings group was
	 * reached; layoutButtons reads it after each trial to pick a search box mode.
	 */
	private boolean searchBoxFits = false;
	/**
	 * Visibility flags for the normal bar, changed only through the update methods below, which
	 * refresh the buttons when a flag flips.
	 */
	public boolean findButtonsShown = false;
	private boolean prevDocButtonShown = false;
	private boolean nextDocButtonShown = true;
	private boolean zoomInShown = true;
	private boolean zoomOutShown = true;
	private boolean buyShown = true;
	private boolean consumeShown = true;
	/**
	 * Cache for the extra menu button preference: extraMenuWanted holds the answer once
	 * extraMenuDetermined is true.
	 */
	private boolean extraMenuDetermined = false;
	private boolean extraMenuWanted = false;
	/**
	 * Reset to false at the start of every updateButtons pass and set when the extra menu group
	 * still had a free slot; updateExtraMenuVisibility reads it.
	 */
	private boolean extraMenuFitsOnOverflow = false;

	/**
	 * Returns null so the caller can clear its reference in one statement, for example menu =
	 * resetCommandMenu(menu); a non-null manager first drops its activity and menu items.
	 */
	public static ActionBarMenuManager resetCommandMenu(ActionBarMenuManager command_menu) {
		if (command_menu == null) {
			log("command_menu == null");
		} else {
			command_menu.clearActivity();
		}
		return null;
	}

	// logging is disabled
	protected static final void log(String s) {
	}

	/**
	 * Reports whether the device has a hardware menu key; ViewConfiguration.hasPermanentMenuKey
	 * exists from API 14, so older systems are reported as having none. The annotation lets the
	 * guarded call pass lint's API checks.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean bHasPermanentMenuKey(Context context) {
		boolean wants;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			wants = ViewConfiguration.get(context).hasPermanentMenuKey();
		} else {
			log("bHasPermanentMenuKey: can't ask whether has permanent menu key or not");
			wants = false;
		}
		if (wants) {
			log("bHasPermanentMenuKey: has key");
		} else {
			log("bHasPermanentMenuKey: no key");
		}
		return wants;
	}

	/**
	 * Default used by isExtraMenuButtonEnabled when the preference is not yet stored; the context
	 * is not read.
	 */
	public static boolean bWantsExtraButtonByDefault(Context context) {
		return true;
	}

	/**
	 * Reached through initMenu only when an activity is attached. super.loadActionBar runs first,
	 * then every item is looked up by id. The method ends with a full layoutButtons pass, so the
	 * bar is laid out as soon as the items exist.
	 */
	private void initMenuItems(boolean extra_menu_active) {
		super.loadActionBar();
		extraMenuActive = extra_menu_active;
		searchItem = optionsMenu.findItem(R.id.search);
		queryClassItem = optionsMenu.findItem(R.id.query_class);
		backtrackAllItem = optionsMenu.findItem(R.id.backtrack_all);
		backtrackItem = optionsMenu.findItem(R.id.backtrack);
		findNextItem = optionsMenu.findItem(R.id.find_next);
		findPrevItem = optionsMenu.findItem(R.id.find_prev);
		docPrevItem = optionsMenu.findItem(R.id.doc_prev);
		docNextItem = optionsMenu.findItem(R.id.doc_next);
		settingsItem = optionsMenu.findItem(R.id.settings);
		toggleThemeItem = optionsMenu.findItem(R.id.toggleTheme);
		buyItem = optionsMenu.findItem(R.id.buy);
		trialNowStepItem = optionsMenu.findItem(R.id.trial_now_step);
		consumeItem = optionsMenu.findItem(R.id.consume);
		feedbackItem = optionsMenu.findItem(R.id.feedback);
		helpContentsItem = optionsMenu.findItem(R.id.help_contents);
		zoomInItem = optionsMenu.findItem(R.id.zoom_in);
		zoomOutItem = optionsMenu.findItem(R.id.zoom_out);
		selectAllItem = optionsMenu.findItem(R.id.select_all);
		copyItem = optionsMenu.findItem(R.id.copy);
		longShareItem = optionsMenu.findItem(R.id.long_share);
		shortShareItem = optionsMenu.findItem(R.id.short_share);
		deviceSearchItem = optionsMenu.findItem(R.id.device_search);
		turboSearchItem = optionsMenu.findItem(R.id.turbo_search);
		webSearchItem = optionsMenu.findItem(R.id.web_search);
		pageUpItem = optionsMenu.findItem(R.id.page_up);
		pageDownItem = optionsMenu.findItem(R.id.page_down);
		scrollUpItem = optionsMenu.findItem(R.id.scroll_up);
		scrollDownItem = optionsMenu.findItem(R.id.scroll_down);
		rollUpItem = optionsMenu.findItem(R.id.roll_up);
		rollDownItem = optionsMenu.findItem(R.id.roll_down);
		extraMenuItem = optionsMenu.findItem(R.id.extra_menu);
		extraSubMenu = extraMenuItem.getSubMenu();
		if (extra_menu_active) {
			log("FindItems: no extra menu button on extra menu");
		} else {
			// For the normal bar the options menu resource is inflated again into the extra
			// submenu, so that submenu holds its own set of the items; an
			// UnsupportedOperationException from inflating is logged and the submenu keeps what it
			// had.
			MenuInflater menuInflater = activity.getMenuInflater();
			try {
				menuInflater.inflate(R.menu.options_menu, extraSubMenu);
			} catch (UnsupportedOperationException e) {
				log("UnsupportedOperationException");
			}
		}
		// Only the normal bar owns the search view. The extra menu's search item must not replace
		// activity.m_search_view.
		if (!extraMenuActive) {
			activity.m_search_view = (AnSearchView) searchItem.getActionView();
		}
		layoutButtons();
	}

	/**
	 * True for the normal bar; the update methods for find, document and zoom state act only in
	 * this mode.
	 */
	private boolean isOverflowMode() {
		return !extraMenuActive;
	}

	/**
	 * On the extra menu the find, previous and next document and zoom buttons are shown whatever
	 * their flags say; on the normal bar the flags decide.
	 */
	private boolean shouldShowFindButtons() {
		return (findButtonsShown || extraMenuActive);
	}

	private boolean shouldShowPrevDoc() {
		return (prevDocButtonShown || isExtraMenuActive());
	}

	private boolean shouldShowNextDoc() {
		return (nextDocButtonShown || isExtraMenuActive());
	}

	private boolean shouldShowZoomIn() {
		return (zoomInShown || isExtraMenuActive());
	}

	private boolean shouldShowZoomOut() {
		return (zoomOutShown || isExtraMenuActive());
	}

	private boolean isExtraMenuActive() {
		return extraMenuActive;
	}

	/**
	 * Estimates how many buttons fit beside the logo, the search box and one reserved button by
	 * dividing the free width in dp by one button's width. Example: a 360 dp screen with a 48 dp
	 * action bar raises the button width to 56; the logo guess is 4*56/3 = 74; if dpDetermineWidth
	 * returns 112, the free width is 360-74-112-56 = 118, and 118/56 gives 2 buttons with 6 dp
	 * left over.
	 */
	private int computeRemainingButtons() {
		int button_remaining = -1;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The default display is measured again on each call and converted to dp through the
		// activity.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int dpScreenWidth = activity.dpFromPixels(displayMetrics.widthPixels);

		// A button is taken to be as wide as the action bar is high.
		int dpButtonWidth = calculateActionBarHeight(activity);
		log("i_buttonDetermineRemaining: D_dpMinimumButtonWidth = " + D_dpMinimumButtonWidth);
		if (dpButtonWidth < D_dpMinimumButtonWidth) {
			log("i_buttonDetermineRemaining: expanding button width to minimum,  dpButtonWidth = " + dpButtonWidth);
			dpButtonWidth = D_dpMinimumButtonWidth;
		}

		// button width must be non-zero
		if (dpButtonWidth > 0) {

			// The logo is guessed as one and a third buttons wide, using integer division.
			int dpEstimatedLogoWidth = 4 * dpButtonWidth / 3;

			int dpSearchBoxWidth = AnSearchView.dpDetermineWidth(searchBoxIconOnly, longSearch, dpButtonWidth);

			// One button's width is reserved beyond the logo and search box; a negative result is
			// clamped to 0 so the count cannot go below zero.
			int dpRemaining = dpScreenWidth - (dpEstimatedLogoWidth) - dpSearchBoxWidth - dpButtonWidth;
			if (dpRemaining < 0) {
				dpRemaining = 0;
			} else {
				NoOp.doNothing();
			}
			// Integer division drops the partial button, reported as dpWaste below; the clamp
			// above keeps the divisor at 56 or more, so this branch always runs and the result is
			// 0 or greater.
			button_remaining = dpRemaining / dpButtonWidth;

			log("i_buttonDetermineRemaining: dpScreenWidth = " + dpScreenWidth);
			log("i_buttonDetermineRemaining: dpLogoWidth (guess) = " + dpEstimatedLogoWidth);
			log("i_buttonDetermineRemaining: dpSearchBoxWidth (guess) = " + dpSearchBoxWidth);
			log("i_buttonDetermineRemaining: dpRemaining = " + dpRemaining);
			log("i_buttonDetermineRemaining: i_buttonRemaining = " + button_remaining);

			int dpWaste = dpRemaining - (button_remaining * dpButtonWidth);
			log("i_buttonDetermineRemaining: dpWaste = " + dpWaste);
		}
		return button_remaining;
	}

	/**
	 * False after clearActivity; most update paths check it first and become no-ops once the
	 * activity is gone.
	 */
	private boolean hasActivity() {
		boolean has;
		if (activity == null) {
			has = false;
			log("m_activity == null");
		} else {
			has = true;
		}
		return has;
	}

	/**
	 * Returns the count as given and does not read the requested value; each button group in
	 * updateButtons still calls it before taking its slot.
	 */
	public int addExtraMenuButtonIfRequired(int button_remaining, int requested_show_always) {
		log("i_buttonRemainingAddExtraMenuButtonIfRequired: extra menu button already present");
		return button_remaining;
	}

	/**
	 * Detaches the expand listener, action provider and action view from the item, then returns
	 * null so the caller clears its field in the same assignment; a null item is skipped.
	 */
	public MenuItem clearMenuItem(MenuItem menu_item) {
		if (menu_item == null) {
			log("menu_item == null");
		} else {
			menu_item.setOnActionExpandListener(null);
			menu_item.setActionProvider(null);
			menu_item.setActionView(null);
		}
		return null;
	}

	/**
	 * On the normal bar this runs trial passes with layoutPending set, each with a narrower search
	 * box, until updateButtons reports that the settings group still had a slot; a final pass then
	 * applies the chosen mode to the items. The extra menu has no search box to size, so it takes
	 * one direct pass.
	 */
	void layoutButtons() {
		if (hasActivity()) {
			if (extraMenuActive) {
				refreshButtons(extraMenuActive);
			} else {
				activity.onBeforeLayout();
				if (layoutPending) {
					log("m_bLayout");
				}
				// Set before the trials so updateButton leaves every item untouched while widths
				// are only being measured.
				layoutPending = true;

				// First trial: long search box, not collapsible.
				longSearch = true;
				searchBoxIconOnly = false;
				searchBoxCollapsible = false;
				refreshButtons(extraMenuActive);
				if (searchBoxFits) {
					log("All buttons fitted even with long searchview open");
					log("Search forward/backward may push document previous/next off");
				} else {
					// Second trial: short search box, which frees width in
					// computeRemainingButtons.
					longSearch = false;
					refreshButtons(extraMenuActive);
					if (searchBoxFits) {
						log("All buttons fitted with short searchview open");
						log("Search forward/backward may push document previous/next off");
					} else {
						// Last resort: an icon-only, collapsible search box. No further trial
						// follows, so this mode is used even if the buttons still do not fit.
						searchBoxCollapsible = true;
						searchBoxIconOnly = true;
						refreshButtons(extraMenuActive);
					}
				}
				// Cleared before the final pass so updateButton, updateActivityMenu and the tail
				// of updateButtons apply the chosen modes; onAfterLayout runs only after that.
				layoutPending = false;
				refreshButtons(extraMenuActive);
				activity.onAfterLayout();
			}
		}
	}

	/**
	 * The show-as-action value is stored as queryClassShowAsAction. The icon is chosen
	 * from activity.getQueryClass(), not from the argument. Classes 1 and 2 share the same icon,
	 * and any other class leaves the item untouched.
	 */
	protected void updateQueryClassButton(int show_always) {
		if (hasActivity()) {
			queryClassShowAsAction = show_always;
			if (queryClassItem == null) {
				log("UpdateQueryClassButton: m_menu_itemQueryClass == null");
			} else {
				switch (activity.getQueryClass()) {
				case 0:
					updateButton(queryClassItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
					break;
				case 1:
					updateButton(queryClassItem, show_always, R.drawable.ic_action_barcode_1_holo_light, R.drawable.ic_action_barcode_1_holo_dark);
					break;
				case 2:
					updateButton(queryClassItem, show_always, R.drawable.ic_action_barcode_1_holo_light, R.drawable.ic_action_barcode_1_holo_dark);
					break;
				case 3:
					updateButton(queryClassItem, show_always, R.drawable.tc_standard_icd10am_grey, R.drawable.tc_standard_icd10am_offwhite);
					break;
				default:
					log("unrecognised qclass");
					break;
				}
			}
		}
	}

	/**
	 * Does nothing while there is no activity or while a trial layout is pending. On the extra
	 * menu, on devices without a permanent menu key, items for which isUnset holds have
	 * their value replaced by 512 before it is applied.
	 */
	void updateButton(MenuItem menu_item, int show_always, int i_action_icon_light, int i_action_icon_dark) {
		if (!hasActivity()) {
			log("skipped");
		} else if (layoutPending) {
			log("skipped");
		} else {
			// On the normal bar, or with a permanent menu key, show_always reaches
			// updateButtonWithShowAsAction unchanged.
			if (extraMenuActive) {
				if (bHasPermanentMenuKey(activity)) {
				} else {
					if (isUnset(i_action_icon_light, i_action_icon_dark)) {
						show_always = 512;
					}
				}
			}
			updateButtonWithShowAsAction(menu_item, show_always, i_action_icon_light, i_action_icon_dark);
		}
	}

	/**
	 * optionsMenu must be set first; without an attached activity nothing is looked up and the
	 * items stay as they were.
	 */
	public void initMenu(boolean extra_menu_active) {
		if (hasActivity()) {
			initMenuItems(extra_menu_active);
		}
	}

	/**
	 * Ignored on the extra menu, where shouldShowPrevDoc and shouldShowNextDoc are true anyway.
	 * Each flag is copied only when it differs from its argument, and one refresh covers both:
	 * prevDocButtonShown true with bPrevDocButton false hides the button and refreshes, while
	 * unchanged arguments cause no refresh.
	 */
	void updateDocumentButtons(boolean bPrevDocButton, boolean bNextDocButton) {
		boolean bUpdate = false;

		if (!isOverflowMode()) {
			log("UpdateButtonsForDocumentChange ignoring for extra menu");
		} else {
			if (prevDocButtonShown && !bPrevDocButton) {
				log("UpdateButtonsForDocumentChange hiding previous document button");
				prevDocButtonShown = bPrevDocButton;
				bUpdate = true;
			} else if (!this.prevDocButtonShown && bPrevDocButton) {
				log("UpdateButtonsForDocumentChange showing previous document button");
				prevDocButtonShown = bPrevDocButton;
				bUpdate = true;
			} else {
				log("UpdateButtonsForDocumentChange previous document button ok as is");
			}

			if (nextDocButtonShown && !bNextDocButton) {
				log("UpdateButtonsForDocumentChange hiding next document button");
				nextDocButtonShown = bNextDocButton;
				bUpdate = true;
			} else if (!nextDocButtonShown && bNextDocButton) {
				log("UpdateButtonsForDocumentChange showing next document button");
				nextDocButtonShown = bNextDocButton;
				bUpdate = true;
			} else {
				log("UpdateButtonsForDocumentChange next document button ok as is");
			}
		}

		if (bUpdate) {
			refreshButtons(extraMenuActive);
		}
	}

	/**
	 * Collapsible mode adds COLLAPSE_ACTION_VIEW to ALWAYS (2 | 8 = 10), letting the search view
	 * fold into its icon; otherwise the plain ALWAYS value 2 is used.
	 */
	public void updateSearchButtonState() {
		int i_showAsAction = (searchBoxCollapsible)
				? (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
				: MenuItem.SHOW_AS_ACTION_ALWAYS;
		updateSearchButton(i_showAsAction);
	}

	/**
	 * The argument is not read. The search view length is pushed to the activity only on the
	 * normal bar and only outside trial passes, so the activity sees the mode layoutButtons
	 * finally chose.
	 */
	public void updateActivityMenu(int i_buttonRemaining) {
		if (layoutPending) {
			log("skipped");
		} else {
			if (extraMenuActive) {
			} else {
				if (activity == null) {
					log("m_activity == null");
				} else {
					activity.setSearchViewLong(longSearch);
				}
			}
		}
	}

	/**
	 * Same change test as updateDocumentButtons, but with a single flag each changing branch
	 * refreshes at once; on the extra menu the call is ignored because find buttons are always
	 * shown there.
	 */
	public void updateFindButtons(boolean bFindButtons) {
		if (!isOverflowMode()) {
			log("UpdateButtonsForQueryChange ignoring for extra menu");
		} else {
			if (findButtonsShown && !bFindButtons) {
				log("UpdateButtonsForQueryChange hiding find buttons");
				findButtonsShown = bFindButtons;
				refreshButtons(extraMenuActive);
			} else if (!findButtonsShown && bFindButtons) {
				log("UpdateButtonsForQueryChange showing find buttons");
				findButtonsShown = bFindButtons;
				refreshButtons(extraMenuActive);
			} else {
				log("UpdateButtonsForQueryChange ok as is");
			}
		}
	}

	/**
	 * Mirrors updateDocumentButtons for the zoom in and zoom out flags: ignored on the extra menu,
	 * and one refresh only if at least one flag changed.
	 */
	void updateZoomButtonState(boolean bZoomInButton, boolean bZoomOutButton) {
		boolean bUpdate = false;

		if (!isOverflowMode()) {
			log("UpdateButtonsForZoomChange ignoring for extra menu");
		} else {
			if (zoomInShown && !bZoomInButton) {
				log("UpdateButtonsForZoomChange hiding zoom in button");
				zoomInShown = bZoomInButton;
				bUpdate = true;
			} else if (!zoomInShown && bZoomInButton) {
				log("UpdateButtonsForZoomChange showing zoom in button");
				zoomInShown = bZoomInButton;
				bUpdate = true;
			} else {
				log("UpdateButtonsForZoomChange zoom in button ok as is");
			}

			if (zoomOutShown && !bZoomOutButton) {
				log("UpdateButtonsForZoomChange hiding zoom out button");
				zoomOutShown = bZoomOutButton;
				bUpdate = true;
			} else if (!zoomOutShown && bZoomOutButton) {
				log("UpdateButtonsForZoomChange showing zoom out button");
				zoomOutShown = bZoomOutButton;
				bUpdate = true;
			} else {
				log("UpdateButtonsForZoomChange zoom out button ok as is");
			}
		}

		if (bUpdate) {
			refreshButtons(extraMenuActive);
		}
	}

	/**
	 * Returns -1 when no activity is attached, otherwise the non-negative estimate from
	 * computeRemainingButtons.
	 */
	public int getRemainingButtons() {
		int button_remaining = -1;
		if (hasActivity()) {
			button_remaining = computeRemainingButtons();
		}
		return button_remaining;
	}

	/**
	 * The buy, consume and trial items all use the same book icons.
	 */
	public void updateBuyButton(int show_always) {
		updateButton(buyItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
	}

	/**
	 * Entry point for every re-layout; does nothing without an activity.
	 */
	protected void refreshButtons(boolean extraMenu) {
		if (hasActivity()) {
			updateButtons(extraMenu);
		}
	}

	/**
	 * Applies in both modes, unlike the find, document and zoom methods, and refreshes once if
	 * either flag changed. The refresh itself then passes the value 512 to both items through
	 * hideInventoryButtons.
	 */
	void updateInventoryButtons(boolean bBuyButton, boolean bConsumeButton) {
		boolean bUpdate = false;

		if (this.buyShown && !bBuyButton) {
			log("UpdateButtonsForInventoryChange hiding buy button");
			this.buyShown = bBuyButton;
			bUpdate = true;
		} else if (!this.buyShown && bBuyButton) {
			log("UpdateButtonsForInventoryChange showing buy button");
			this.buyShown = bBuyButton;
			bUpdate = true;
		} else {
			log("UpdateButtonsForInventoryChange buy button ok as is");
		}

		if (this.consumeShown && !bConsumeButton) {
			log("UpdateButtonsForInventoryChange hiding consume button");
			this.consumeShown = bConsumeButton;
			bUpdate = true;
		} else if (!this.consumeShown && bConsumeButton) {
			log("UpdateButtonsForInventoryChange showing consume button");
			this.consumeShown = bConsumeButton;
			bUpdate = true;
		} else {
			log("UpdateButtonsForInventoryChange consume button ok as is");
		}

		if (bUpdate) {
			refreshButtons(extraMenuActive);
		}
	}

	/**
	 * Called at the end of each non-trial updateButtons pass, giving all scroll and page items the
	 * value 512.
	 */
	public void hideDebugButtons() {
		log("hiding debug buttons");
		updateScrollButtons(512);
	}

	public void updateConsumeButton(int show_always) {
		updateButton(consumeItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
	}

	/**
	 * Hands out the estimated button slots to groups in priority order: find buttons (only when
	 * shown), extra menu button, zoom buttons, document navigation, then settings. For each group
	 * getShowAsAction turns the slots left into a show-as-action value and getRemaining takes the
	 * group's share. Outside trials, help, feedback and theme are then placed with zero slots, and
	 * the closing calls set fixed values for items whose display does not depend on space.
	 */
	protected void updateButtons(boolean extraMenu) {
		log("UpdateButtons: trying to squash as many buttons on action bar as possible");
		int button_remaining = getRemainingButtons();

		// Both this call and updateSearchButtonState change nothing during trials, since each
		// checks layoutPending directly or through updateButton.
		updateActivityMenu(button_remaining);
		updateSearchButtonState();

		if (shouldShowFindButtons()) {
			int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
			button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
			int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
			button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
			updateFindNavButtons(i_showAsAction);
		}

		// Reset first so a pass that skips the extra menu group, such as on the extra menu itself,
		// leaves the flag false.
		extraMenuFitsOnOverflow = false;
		if (shouldKeepExtraMenuButton()) {
			int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
			button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
			int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
			// Recorded before getRemaining takes this group's slot, so it tells whether a slot was
			// free for the extra menu button.
			extraMenuFitsOnOverflow = button_remaining >= 1;
			button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
			updateExtraMenuButton(i_showAsAction);
		}

		{
			int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
			button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
			int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
			button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
			updateFontButtons(i_showAsAction);
		}

		{
			int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
			button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
			int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
			button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
			updateDocNavButtons(i_showAsAction);
		}

		{
			int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
			button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
			int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
			// Recorded before the settings group takes its slot: with one slot left after the
			// higher groups this is true, and layoutButtons keeps the current search box mode.
			searchBoxFits = (button_remaining >= 1);
			button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
			updateSettingsButton(i_showAsAction);
		}

		if (layoutPending) {
			log("skipped");
		} else {
			log("UpdateButtons: keeping remaining buttons off action bar");
			// The items below are never given a counted slot, because the count is reset to 0
			// before them.
			button_remaining = 0;

			{
				int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
				button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
				int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
				button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
				updateHelpContentsButton(i_showAsAction);
			}

			{
				int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
				button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
				int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
				button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
				updateFeedbackButton(i_showAsAction);
			}

			{
				int i_buttonShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
				button_remaining = addExtraMenuButtonIfRequired(button_remaining, i_buttonShowAsAction);
				int i_showAsAction = getShowAsAction(button_remaining, i_buttonShowAsAction);
				button_remaining = getRemaining(button_remaining, i_buttonShowAsAction);
				updateToggleThemeButton(i_showAsAction);
			}
		}

		if (layoutPending) {
			log("skipped");
		} else {
			// These come after the group assignments and call updateButton again on some of the
			// same items (find, document and zoom), so their values replace the ones just
			// computed; moving them earlier would change which value each item keeps.
			hideDebugButtons();
			hideInventoryButtons();
			hideContextButtons();
			hideQueryClassButton();
			// Uses the extraMenuFitsOnOverflow value set earlier in this same pass.
			updateExtraMenuVisibility();

			hideSearchButtonIfExtra();
			hideBacktrackButtons();
			showOrHideFindButtons();
			updatePrevNextDocButtons();
			showOrHideZoomButtons();
		}
	}

	/**
	 * All three items get the value 512, the same value hideDebugButtons, hideContextButtons,
	 * hideQueryClassButton and hideBacktrackButtons use.
	 */
	public void hideInventoryButtons() {
		log("hiding buy button");
		updateBuyButton(512);

		log("hiding consume button");
		updateConsumeButton(512);

		log("hiding trial now step button");
		updateTrialButton(512);
	}

	public void updateTrialButton(int show_always) {
		updateButton(trialNowStepItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
	}

	public void hideBacktrackButtons() {
		log("hiding backtrack buttons");
		updateBacktrackButtons(512);
	}

	public void updateScrollButtons(int show_always) {
		updateButton(pageUpItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(pageDownItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(pageTopItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(pageBottomItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(scrollUpItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(scrollDownItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(rollUpItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
		updateButton(rollDownItem, show_always, R.drawable.ic_action_book_holo_light, R.drawable.ic_action_book_holo_dark);
	}

	/**
	 * Called at the end of each non-trial pass; on the extra menu shouldShowFindButtons is always
	 * true, so the value 1024 is always used there.
	 */
	public void showOrHideFindButtons() {
		if (shouldShowFindButtons()) {
			log("showing find buttons");
			updateFindNavButtons(1024);
		} else {
			log("hiding find buttons");
			updateFindNavButtons(512);
		}
	}

	/**
	 * Feedback and theme are the only items here passed -1 for both icon ids; updateButton hands
	 * them on to isUnset on the extra menu without a menu key.
	 */
	public void updateFeedbackButton(int show_always) {
		updateButton(feedbackItem, show_always, -1, -1);
	}

	/**
	 * Each document button independently gets 4096 when its flag or the extra menu says to show
	 * it, otherwise 2048, replacing the value updateDocNavButtons gave earlier in the pass.
	 */
	public void updatePrevNextDocButtons() {
		if (shouldShowPrevDoc()) {
			log("showing previous document button");
			updateDocPrevButton(4096);
		} else {
			log("hiding previous document button");
			updateDocPrevButton(2048);
		}
		if (shouldShowNextDoc()) {
			log("showing next document button");
			updateDocNextButton(4096);
		} else {
			log("hiding next document button");
			updateDocNextButton(2048);
		}
	}

	public void updateHelpContentsButton(int show_always) {
		updateButton(helpContentsItem, show_always, R.drawable.ic_action_help_holo_light, R.drawable.ic_action_help_holo_dark);
	}

	/**
	 * Same pattern as updatePrevNextDocButtons for the zoom items, replacing the value
	 * updateFontButtons gave them earlier in the pass.
	 */
	public void showOrHideZoomButtons() {
		if (shouldShowZoomIn()) {
			log("showing zoom in button");
			updateFontBiggerButton(4096);
		} else {
			log("hiding zoom in button");
			updateFontBiggerButton(2048);
		}
		if (shouldShowZoomOut()) {
			log("showing zoom out button");
			updateFontSmallerButton(4096);
		} else {
			log("hiding zoom out button");
			updateFontSmallerButton(2048);
		}
	}

	/**
	 * The extra menu button uses the help icons, the same pair as updateHelpContentsButton.
	 */
	public void updateExtraMenuButton(int show_always) {
		updateButton(extraMenuItem, show_always, R.drawable.ic_action_help_holo_light, R.drawable.ic_action_help_holo_dark);
	}

	public void hideContextButtons() {
		log("hiding context buttons");
		updateContextButtons(512);
	}

	public void updateSettingsButton(int show_always) {
		updateButton(settingsItem, show_always, R.drawable.ic_action_gear_holo_light, R.drawable.ic_action_gear_holo_dark);
	}

	public void hideQueryClassButton() {
		log("hiding query class button");
		updateQueryClassButton(512);
	}

	public void updateToggleThemeButton(int show_always) {
		updateButton(toggleThemeItem, show_always, -1, -1);
	}

	/**
	 * Gives 1024 only when the preference keeps the button and the last updateButtons pass found a
	 * free slot for it, otherwise 512. On the extra menu shouldKeepExtraMenuButton is false, so
	 * there the value is always 512.
	 */
	public void updateExtraMenuVisibility() {
		if (shouldKeepExtraMenuButton() && extraMenuFitsOnOverflow) {
			updateExtraMenuButton(1024);
		} else {
			updateExtraMenuButton(512);
		}
	}

	public void updateFontButtons(int show_always) {
		updateFontBiggerButton(show_always);
		updateFontSmallerButton(show_always);
	}

	public void updateFontBiggerButton(int show_always) {
		updateButton(zoomInItem, show_always, R.drawable.ic_action_font_bigger_holo_light, R.drawable.ic_action_font_bigger_holo_dark);
	}

	/**
	 * False on the extra menu itself; on the normal bar the stored preference decides.
	 */
	public boolean shouldKeepExtraMenuButton() {
		boolean extra_menu_button;
		if (extraMenuActive) {
			log("hiding extra button on extra menu");
			extra_menu_button = false;
		} else if (isExtraMenuButtonEnabled()) {
			log("keeping extra button on overflow menu");
			extra_menu_button = true;
		} else {
			log("hiding extra button on overflow menu");
			extra_menu_button = false;
		}
		return extra_menu_button;
	}

	/**
	 * Only the extra menu instance changes its search item here; the normal bar keeps the value
	 * set by updateSearchButtonState.
	 */
	public void hideSearchButtonIfExtra() {
		if (extraMenuActive) {
			log("hiding search button");
			updateSearchButton(512);
		} else {
			log("keeping search button");
		}
	}

	public void updateFontSmallerButton(int show_always) {
		updateButton(zoomOutItem, show_always, R.drawable.ic_action_font_smaller_holo_light, R.drawable.ic_action_font_smaller_holo_dark);
	}

	public void updateContextButtons(int show_always) {
		updateButton(selectAllItem, show_always, R.drawable.ic_action_document_holo_light, R.drawable.ic_action_document_holo_dark);
		updateButton(copyItem, show_always, R.drawable.ic_action_copy_holo_light, R.drawable.ic_action_copy_holo_dark);
		updateButton(longShareItem, show_always, R.drawable.ic_action_share_holo_light, R.drawable.ic_action_share_holo_dark);
		updateButton(shortShareItem, show_always, R.drawable.ic_action_share_holo_light, R.drawable.ic_action_share_holo_dark);
		updateButton(deviceSearchItem, show_always, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
		updateButton(turboSearchItem, show_always, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
		updateButton(webSearchItem, show_always, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
	}

	/**
	 * Reads the "ExtraMenuButton" preference on every call, so a change made in the settings
	 * reaches the menu. It returns false while no activity is attached.
	 */
	public boolean isExtraMenuButtonEnabled() {

		int default_extra_menu_button_boolean;
		boolean bExtraMenuButton = false;
		if (!hasActivity()) {
		} else {

			log("bExtraMenuButton: using extra button preference");
			if (extraMenuDetermined) {
				log("bExtraMenuButton: already determined");
				NoOp.doNothing();
			} else {
				log("bExtraMenuButton: determined");
				// bWantsExtraButtonByDefault returns true, so the default written below is 1.
				if (bWantsExtraButtonByDefault(activity)) {
					bExtraMenuButton = true;
				}

				log("bExtraMenuButton: default " + (bExtraMenuButton ? "wanted" : "not wanted"));
				{
					int i_keyExtraMenuButton = 0;
					if (bExtraMenuButton) {
						i_keyExtraMenuButton = 1;
					}

					default_extra_menu_button_boolean = i_keyExtraMenuButton;
				}
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
				// getInt returns the stored integer, or the default when the key is absent;
				// SharedPreferences throws ClassCastException if the key holds a value that is not
				// an integer.
				int i_ExtraMenuButton = sharedPreferences.getInt("ExtraMenuButton", default_extra_menu_button_boolean);
				// Writes the value back so the key exists after the first call; apply saves
				// asynchronously and reports no failure.
				sharedPreferences.edit().putInt("ExtraMenuButton", i_ExtraMenuButton).apply();
				{
					// Any non-zero integer counts as wanted, so stored values of 1 and 2 both keep
					// the button.
					bExtraMenuButton = (i_ExtraMenuButton != 0);
				}
				extraMenuWanted = bExtraMenuButton;
				log("bExtraMenuButton: " + (extraMenuWanted ? "wanted" : "not wanted"));
			}
			// The result is taken from extraMenuWanted, so a cached and a freshly read answer are
			// returned the same way.
			bExtraMenuButton = extraMenuWanted;
		}
		return bExtraMenuButton;
	}

	/**
	 * Drops the activity before the items, so hasActivity is false and later update calls return
	 * without touching any item. optionsMenu and extraSubMenu are nulled, so a new menu must be
	 * assigned before initMenu. Each item is detached and its field set to null through
	 * clearMenuItem.
	 */
	@Override
	public void clearActivity() {
		activity = null;
		optionsMenu = null;
		extraSubMenu = null;
		searchItem = clearMenuItem(searchItem);
		shortShareItem = clearMenuItem(shortShareItem);
		longShareItem = clearMenuItem(longShareItem);
		queryClassItem = clearMenuItem(queryClassItem);
		buyItem = clearMenuItem(buyItem);
		trialNowStepItem = clearMenuItem(trialNowStepItem);
		consumeItem = clearMenuItem(consumeItem);
		feedbackItem = clearMenuItem(feedbackItem);
		helpContentsItem = clearMenuItem(helpContentsItem);
		backtrackAllItem = clearMenuItem(backtrackAllItem);
		backtrackItem = clearMenuItem(backtrackItem);
		findNextItem = clearMenuItem(findNextItem);
		findPrevItem = clearMenuItem(findPrevItem);
		docPrevItem = clearMenuItem(docPrevItem);
		docNextItem = clearMenuItem(docNextItem);
		settingsItem = clearMenuItem(settingsItem);
		pageUpItem = clearMenuItem(pageUpItem);
		pageDownItem = clearMenuItem(pageDownItem);
		pageTopItem = clearMenuItem(pageTopItem);
		pageBottomItem = clearMenuItem(pageBottomItem);
		zoomInItem = clearMenuItem(zoomInItem);
		zoomOutItem = clearMenuItem(zoomOutItem);
		selectAllItem = clearMenuItem(selectAllItem);
		copyItem = clearMenuItem(copyItem);
		webSearchItem = clearMenuItem(webSearchItem);
		turboSearchItem = clearMenuItem(turboSearchItem);
		deviceSearchItem = clearMenuItem(deviceSearchItem);
		scrollUpItem = clearMenuItem(scrollUpItem);
		scrollDownItem = clearMenuItem(scrollDownItem);
		rollUpItem = clearMenuItem(rollUpItem);
		rollDownItem = clearMenuItem(rollDownItem);
		toggleThemeItem = clearMenuItem(toggleThemeItem);
		extraMenuItem = clearMenuItem(extraMenuItem);
	}

	/**
	 * Both document buttons get the same value here; updatePrevNextDocButtons later sets them
	 * separately.
	 */
	public void updateDocNavButtons(int show_always) {
		updateDocPrevButton(show_always);
		updateDocNextButton(show_always);
	}

	public void updateDocPrevButton(int show_always) {
		updateButton(docPrevItem, show_always, R.drawable.ic_action_goleft_holo_light, R.drawable.ic_action_goleft_holo_dark);
	}

	public void updateDocNextButton(int show_always) {
		updateButton(docNextItem, show_always, R.drawable.ic_action_goright_holo_light, R.drawable.ic_action_goright_holo_dark);
	}

	public void updateSearchButton(int show_always) {
		updateButton(searchItem, show_always, R.drawable.ic_action_search_holo_light, R.drawable.ic_action_search_holo_dark);
	}

	public void updateFindNavButtons(int show_always) {
		updateButton(findPrevItem, show_always, R.drawable.search_back_grey, R.drawable.search_back_white);
		updateButton(findNextItem, show_always, R.drawable.search_forward_grey, R.drawable.search_forward_white);
	}

	/**
	 * Both backtrack items take the same value; updateButtons reaches this only through
	 * hideBacktrackButtons with 512.
	 */
	public void updateBacktrackButtons(int showAsAction) {
		updateButton(backtrackAllItem, showAsAction, R.drawable.ic_action_home_holo_light, R.drawable.ic_action_home_holo_dark);
		updateButton(backtrackItem, showAsAction, R.drawable.ic_action_undo_holo_light, R.drawable.ic_action_undo_holo_dark);
	}

}
