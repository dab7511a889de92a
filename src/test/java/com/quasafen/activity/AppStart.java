/*
 * Starts the app's main activity under Robolectric and prints what the main screen shows once all
 * posted start-up work has run. It then renders the window and any showing dialog into PNG files.
 * `start` decides between a launcher intent and a search intent, builds and resumes the activity
 * and drains the main looper. It then reads the action-bar menu, the search box and the document
 * state from `Engine.get()`. `shot` is the only code that writes files, and it runs only after
 * that state has been printed.
 */
package com.quasafen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.quasafen.stub.Engine;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part only. Android would start the launcher activity;
 * here Robolectric does, with a search intent when -Dquery=TEXT is given. It prints what the
 * screen holds and writes the window, and any dialog, as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// A plain launcher start is the default; a missing or empty `query` property keeps it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String query = System.getProperty("query");
		if (query != null && !query.isEmpty())
			intent = new Intent(Intent.ACTION_SEARCH).putExtra("query", query);
		AnCommandActivity activity = Robolectric.buildActivity(AnCommandActivity.class, intent).setup().get();
		// `setup()` brings the activity to resumed, but work it posts to the main looper runs only
		// when idled; without this the menu, search box and engine may not yet show the start's
		// results.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("title: " + activity.getTitle());
		ActionBarMenuManager menu = activity.m_command_menuOptions;
		// Either reference can be null when no options menu was built, and then the action-bar
		// line is left out.
		if (menu != null && menu.optionsMenu != null)
			printMenu("action bar", menu.optionsMenu);
		if (activity.m_search_view != null)
			System.out.println("search box: " + activity.m_search_view.getQuery());
		Engine engine = Engine.get();
		System.out.println("tree:");
		// Prints one title per line and marks the current document with "  > "; with three
		// documents and index 1, only the second line gets the marker.
		for (int i = 0; i < engine.documentCount(); i++)
			System.out.println((i == engine.documentIndex() ? "  > " : "    ") + engine.documentTitle(i));
		System.out.println("document: " + engine.documentTitle(engine.documentIndex()));
		for (String paragraph : engine.documentParagraphs(engine.documentIndex()))
			System.out.println("  " + paragraph);
		if (engine.query() != null && !engine.query().isEmpty())
			System.out.println("query: " + engine.query() + " (" + engine.hitCount() + " hits)");
		shot(activity.getWindow().getDecorView(), "target/start-window.png");
		// `getLatestDialog` can return a dialog that was already dismissed, so only a showing one
		// is printed and drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog)
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle());
			// Only dialogs whose layout holds a view with `android.R.id.message` give a message
			// line; for others `findViewById` returns null.
			TextView message = dialog.findViewById(android.R.id.message);
			if (message != null)
				System.out.println("dialog message: " + message.getText());
			shot(dialog.getWindow().getDecorView(), "target/start-dialog.png");
		}
	}

	/**
	 * Joins the visible items' titles with ", " and marks disabled ones; visible "Next" (enabled)
	 * and "Back" (disabled) print "action bar: Next, Back (disabled)", while hidden items are
	 * dropped.
	 */
	private static void printMenu(String name, Menu menu) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible())
				items.append(items.length() == 0 ? "" : ", ").append(item.getTitle()).append(item.isEnabled() ? "" : " (disabled)");
		}
		System.out.println(name + ": " + items);
	}

	private static void shot(View root, String file) throws Exception {
		// A view that was never laid out reports width or height 0, and `createBitmap` rejects
		// sizes below 1, so each side is raised to at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Filling with white first makes transparent parts of the view come out white rather than
		// clear in the PNG.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		// The `target` directory must already exist, or opening the stream throws and no file is
		// written.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
