/*
 * Checks offer dialogs and the purchase flow against a recording billing helper, and the engine's
 * one-second timer. `RecordingBilling` is put in `m_helper` after start-up and logs each billing
 * request and each purchase outcome in the order they happen. `TickingEngine` replaces the
 * engine's timer entry point with a counter. The inventory and price are static fields on
 * `AnCommandActivity`, so `forgetPurchaseState` clears them after each test to keep one test's
 * purchase from showing in the next.
 */
package com.quasafen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.quasafen.billing.BillingHelper;
import com.quasafen.billing.BillingResult;
import com.quasafen.billing.ConsumeCallback;
import com.quasafen.billing.Inventory;
import com.quasafen.billing.InventoryCallback;
import com.quasafen.billing.Purchase;
import com.quasafen.billing.PurchaseCallback;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.stub.Engine;
import com.quasafen.stub.ShadowAnViewerActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offers and purchase: the trial step's offer, showOffer's rules, buy/consume, the inventory and the timer. */
@RunWith(RobolectricTestRunner.class)
public class OfferPurchaseTest {

	/** The billing stand-in, with a record of what the app asked of it and what it answered. */
	private static class RecordingBilling extends BillingHelper {
		/**
		 * Entries appear in call order: "query", "purchase SKU", "purchased" or "purchase failed",
		 * and "consume SKU".
		 */
		final List<String> calls = new ArrayList<>();

		RecordingBilling(Context context) {
			super(context);
		}

		@Override
		public void queryInventoryAsync(InventoryCallback callback) {
			calls.add("query");
			super.queryInventoryAsync(callback);
		}

		@Override
		public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseCallback callback, String extraData) {
			calls.add("purchase " + sku);
			// The app's callback is wrapped so the outcome is logged before the app reacts. That
			// is why "purchase failed" comes before the "query" the app issues afterwards.
			super.launchPurchaseFlow(activity, sku, requestCode, new PurchaseCallback() {
				@Override
				public void onPurchaseFinished(BillingResult result, Purchase purchase) {
					calls.add(result.isFailure() ? "purchase failed" : "purchased");
					callback.onPurchaseFinished(result, purchase);
				}
			}, extraData);
		}

		@Override
		public void consumeAsync(Purchase purchase, ConsumeCallback callback) {
			calls.add("consume " + purchase.getSku());
			super.consumeAsync(purchase, callback);
		}
	}

	/** Counts the engine's one-second ticks. */
	@Implements(value = AnViewerActivity.class, isInAndroidSdk = false)
	public static class TickingEngine extends ShadowAnViewerActivity {
		/**
		 * Static because the shadowed method is static; a test resets it to 0 before counting.
		 */
		static int ticks;

		@Implementation
		protected static void OnTimerJni(Context context) {
			ticks++;
		}
	}

	@After
	public void forgetPurchaseState() {
		// Without this, a purchase from `updateInventory` or a price set by one test would still
		// apply in the next.
		AnCommandActivity.clearInventory();
		AnCommandActivity.m_strPrice = null;
	}

	private static RecordingBilling recordBilling(AnCommandActivity activity) {
		RecordingBilling billing = new RecordingBilling(activity);
		// The helper is swapped in after start-up, so billing calls made during start-up are not
		// in `calls`.
		activity.m_helper = billing;
		return billing;
	}

	private static boolean select(AnCommandActivity activity, int id) {
		boolean result = activity.onOptionsItemSelected(activity.m_command_menuOptions.optionsMenu.findItem(id));
		Screens.idle();
		return result;
	}

	private static AlertDialog offer(AnCommandActivity activity, int idTitle, String text, int idCmd) {
		activity.showOffer(idTitle, text, idCmd);
		// Returns null when no `AlertDialog` is showing, so callers fail with a
		// `NullPointerException` rather than a clear assertion.
		return Screens.showingDialog();
	}

	private static String button(AlertDialog dialog, int which) {
		// Returns null for a hidden button, which is how a one-button offer reads for
		// `BUTTON_NEGATIVE`.
		return dialog.getButton(which).getVisibility() == android.view.View.VISIBLE ? dialog.getButton(which).getText().toString() : null;
	}

	@Test
	public void trialStepOfferLeadsToUnpaidPurchase() {
		AnCommandActivity activity = Screens.startAccepted();
		RecordingBilling billing = recordBilling(activity);
		select(activity, R.id.trial_now_step);
		AlertDialog dialog = Screens.showingDialog();
		assertEquals("Trial reading of The Harbour Lantern Almanac", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You have taken 1 trial step."));
		assertEquals("Subscribe", button(dialog, AlertDialog.BUTTON_POSITIVE));
		assertEquals("Cancel", button(dialog, AlertDialog.BUTTON_NEGATIVE));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Subscribe asks to buy the SKU "undefined.purchase", the purchase fails here, and the app
		// then re-queries the inventory, so the app stays unpaid.
		assertEquals(List.of("purchase undefined.purchase", "purchase failed", "query"), billing.calls);
		assertFalse(activity.bPurchased());
	}

	@Test
	public void offerTitleComesFromFirstLineOrFromTitleId() {
		AnCommandActivity activity = Screens.startAccepted();
		// "Trial.\nBody text\n" splits into the title "Trial", without its period, and the message
		// "Body text", without the trailing newline.
		AlertDialog dialog = offer(activity, R.string.IDS_TRIAL_TITLE, "Trial.\nBody text\n", 32797);
		assertEquals("Trial", shadowOf(dialog).getTitle().toString());
		assertEquals("Body text", shadowOf(dialog).getMessage().toString());

		// With no line break, the title comes from the title id and the whole text is the message.
		dialog = offer(activity, R.string.IDS_FIND_TITLE, "Whole text", 32797);
		assertEquals("Find", shadowOf(dialog).getTitle().toString());
		assertEquals("Whole text", shadowOf(dialog).getMessage().toString());

		// A first line with nothing after it is not used as a title; the id gives "Find" and the
		// text is kept unchanged, newline included.
		dialog = offer(activity, R.string.IDS_FIND_TITLE, "Whole text.\n", 32797);
		assertEquals("Find", shadowOf(dialog).getTitle().toString());
		assertEquals("Whole text.\n", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void offerButtonsFollowTitleAndCommand() {
		AnCommandActivity activity = Screens.startAccepted();
		// Command 105 under the Find title gives OK and Cancel; OK runs the command, which moves
		// to document 1.
		AlertDialog dialog = offer(activity, R.string.IDS_FIND_TITLE, "Find more?", 105);
		assertEquals("OK", button(dialog, AlertDialog.BUTTON_POSITIVE));
		assertEquals("Cancel", button(dialog, AlertDialog.BUTTON_NEGATIVE));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(1, Engine.get().documentIndex());

		// A known price is added to the Subscribe label in parentheses: "Subscribe (1.99)".
		AnCommandActivity.m_strPrice = "1.99";
		dialog = offer(activity, R.string.IDS_TRIAL_TITLE, "Subscribe now", 32797);
		assertEquals("Subscribe (1.99)", button(dialog, AlertDialog.BUTTON_POSITIVE));

		// Command 33054 labels the button "Send feedback", and clicking it starts a chooser.
		dialog = offer(activity, R.string.IDS_TRIAL_TITLE, "Tell us", 33054);
		assertEquals("Send feedback", button(dialog, AlertDialog.BUTTON_POSITIVE));
		assertEquals("Cancel", button(dialog, AlertDialog.BUTTON_NEGATIVE));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		// Command -1 leaves a single OK button and hides Cancel.
		dialog = offer(activity, R.string.IDS_TRIAL_TITLE, "Note", -1);
		assertEquals("OK", button(dialog, AlertDialog.BUTTON_POSITIVE));
		assertNull(button(dialog, AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void buyAndConsumeFollowTheInventory() {
		AnCommandActivity activity = Screens.startAccepted();
		RecordingBilling billing = recordBilling(activity);
		// Buy is taken while unpaid, while consume is refused and reaches no billing call, as
		// `calls` shows.
		assertTrue(select(activity, R.id.buy));
		assertFalse(select(activity, R.id.consume));
		assertEquals(List.of("purchase undefined.purchase", "purchase failed", "query"), billing.calls);

		billing.calls.clear();
		// An inventory that returns a purchase for any SKU makes the app count as paid. Then buy
		// is refused, and consume sends that purchase to `consumeAsync`.
		AnCommandActivity.updateInventory(new Inventory() {
			@Override
			public Purchase getPurchase(String sku) {
				return new Purchase("inapp", "order", "package", sku, 0, 0, "", "token", "{}", "", false);
			}
		});
		assertTrue(activity.bPurchased());
		assertFalse(select(activity, R.id.buy));
		assertTrue(select(activity, R.id.consume));
		assertEquals(List.of("consume undefined.purchase"), billing.calls);
		// The app still counts as paid right after consume is requested.
		assertTrue(activity.bPurchased());
	}

	@Test
	@Config(shadows = TickingEngine.class)
	public void inventoryAtStartSettlesPurchaseStateThenTimerTicks() {
		// Marking the purchase state unknown makes this start settle it through the inventory
		// query.
		AnCommandActivity.m_bPurchasedValid = false;
		TickingEngine.ticks = 0;
		// `create().start().resume()` without idling leaves the inventory reply undelivered, so
		// the state is still undetermined on the next line.
		ActivityController<AnCommandActivity> controller = Robolectric.buildActivity(AnCommandActivity.class, new Intent(Intent.ACTION_MAIN))
				.create().start().resume();
		assertFalse(controller.get().bPurchasedDetermined());
		Screens.idle();
		assertTrue(controller.get().bPurchasedDetermined());
		assertFalse(controller.get().bPurchased());
		// `idle()` runs only tasks already due, so no timer tick has fired yet.
		assertEquals(0, TickingEngine.ticks);

		// Moving the clock 3 seconds fires 3 ticks, one per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, TickingEngine.ticks);
		controller.pause();
		// After `pause()` the clock moves 3 more seconds but the count stays at 3, so pausing
		// stops the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, TickingEngine.ticks);
	}
}
