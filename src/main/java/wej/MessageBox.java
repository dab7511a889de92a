/*
 * Builds a dialog with a message text and a row of buttons chosen by a type code, and shows it as
 * soon as it is constructed. The constructor calls make, which creates the text view and the
 * button band and fills the band through addButton. Each button stores its ID* result code as its
 * view id. One shared ClickListener closes the dialog and passes that id, with the constructor's
 * context, to the optional ResultInformer.
 */
package wej;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageBox extends Dialog
{
	public static final int IDABORT = 3;
	public static final int IDCANCEL = 2;
	public static final int IDIGNORE = 5;
	public static final int IDNO = 7;
	public static final int IDOK = 1;
	public static final int IDRETRY = 4;
	public static final int IDYES = 6;
	public static final int MB_ABORTRETRYIGNORE = 2;
	public static final int MB_OK = 0;
	public static final int MB_OKCANCEL = 1;
	public static final int MB_RETRYCANCEL = 5;
	public static final int MB_YESNO = 4;
	public static final int MB_YESNOCANCEL = 3;
	

	private LinearLayout buttonBand;
	/**
	 * Every button shares this listener, which tells them apart only by view id.
	 */
	final View.OnClickListener buttonListener = new ClickListener(this);
	android.content.Context context;
	
	// notified with the id of the pressed button, may be null
	ResultInformer resultInformer;

	public MessageBox(android.content.Context aContext, final String text,
			final String title, final int type, final ResultInformer ri) {
		super(aContext);
		context = aContext;
		setContentView(make(aContext, text, type));
		setTitle(title);
		resultInformer = ri;
		// The callback is stored before the dialog is shown, so any click already sees it, and
		// callers need not call show() themselves.
		show();
	}

	/**
	 * Relies on make having created buttonBand first; the button's id becomes the result code
	 * reported on click, e.g. IDYES = 6 for "Yes".
	 */
	private void addButton(final android.content.Context context,
			final String t, final int id) {
		final Button b = new Button(context);
		b.setText(t);
		b.setId(id);
		b.setOnClickListener(buttonListener);
		buttonBand.addView(b);
	}

	private ViewGroup make(final android.content.Context context,
			final String text, final int type) {
		final LinearLayout msgLayout = new LinearLayout(context);
		msgLayout.setOrientation(LinearLayout.VERTICAL);

		final TextView tv = new TextView(context);
		// The cast applies to the sum before integer division, so a 14 px text size gives
		// (int)15.0 / 2 = 7 px of padding on the left, right and bottom.
		final int textPad = (int) (tv.getTextSize() + 1) / 2; // make sure the
																// padding
																// gives at
																// least one
																// pixel
		tv.setPadding(textPad, 0, textPad, textPad);
		tv.setText(text);
		msgLayout.addView(tv);

		buttonBand = new LinearLayout(context);
		buttonBand.setGravity(Gravity.CENTER_HORIZONTAL);

		msgLayout.addView(buttonBand);

		// A type code not handled here adds no buttons, so the listener can never report a result
		// for that dialog.
		switch (type) {
		case MB_OK:
			addButton(context, "OK", IDOK);
			break;
		case MB_YESNOCANCEL:
			addButton(context, "Yes", IDYES);
			addButton(context, "No", IDNO);
			addButton(context, "Cancel", IDCANCEL);
			break;
		case MB_OKCANCEL:
			addButton(context, "OK", IDOK);
			addButton(context, "Cancel", IDCANCEL);
			break;
		case MB_RETRYCANCEL:
			addButton(context, "Retry", IDRETRY);
			addButton(context, "Cancel", IDCANCEL);
			break;
		case MB_YESNO:
			addButton(context, "Yes", IDYES);
			addButton(context, "No", IDNO);
			break;
		case MB_ABORTRETRYIGNORE:
			addButton(context, "Abort", IDABORT);
			addButton(context, "Retry", IDRETRY);
			addButton(context, "Ignore", IDIGNORE);
			break;
		}
		return msgLayout;
	}
	
	/**
	 * These match the labels that make writes as literals onto the buttons.
	 */
	public static final String IDABORTText = "Abort";
	public static final String IDCANCELText = "Cancel";
	public static final String IDIGNOREText = "Ignore";
	public static final String IDNOText = "No";
	public static final String IDOKText = "OK";
	public static final String IDRETRYText = "Retry";
	public static final String IDYESText = "Yes";

	static class ClickListener implements View.OnClickListener
	{
		final MessageBox messageBox;

		ClickListener(final MessageBox mb)
		{
			messageBox = mb;
		}

		@Override
		public void onClick(final View v)
		{
			// Dismissal happens before the callback, so the informer runs with the dialog already
			// closed.
			messageBox.dismiss();
			if(messageBox.resultInformer != null)
			{
				messageBox.resultInformer.MessageBoxResult(messageBox.context, v.getId());
			}
		}
	}

	/**
	 * Receives one of the ID* codes of the pressed button.
	 */
	public interface ResultInformer
	{
		public void MessageBoxResult(android.content.Context context, int result);
	}
}
