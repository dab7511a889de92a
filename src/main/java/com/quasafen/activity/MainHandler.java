package com.quasafen.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.quasafen.anrtfview.AnRollView;
import com.quasafen.anrtfview.AnRtfView;
import com.quasafen.view.AnContentView;

import java.lang.ref.WeakReference;

/**
 * Runs the activity's posted requests (the POST_MESSAGE codes, mostly from native code) on the
 * main thread. The activity is held weakly, so queued messages never keep it alive.
 */
class MainHandler extends Handler {
	private final WeakReference activityRef;

	public MainHandler(AnViewerActivity activity) {
		// Bound to the main looper, so messages run on the UI thread whichever thread created the
		// handler.
		super(Looper.getMainLooper());
		activityRef = new WeakReference(activity);
	}

	public void dispatchWhat(AnViewerActivity activity, Message msg) {
		// Codes that act on a view need the target view in obj; any other obj leaves view null.
		View view = msg.obj instanceof View ? (View) msg.obj : null;
		switch (msg.what) {
			case AnViewerActivity.POST_MESSAGE_REQUEST_LAYOUT:
				// The content view goes through the activity, so the panes are sized again too.
				if (view instanceof AnContentView)
					activity.requestAllLayout(view);
				else
					view.requestLayout();
				break;
			// Here obj must be an AnRollView; any other view throws ClassCastException.
			case AnViewerActivity.POST_MESSAGE_REQUEST_CHECK_FOR_ROLL:
				((AnRollView) view).checkRollRequired(true, true);
				break;
			// arg1 is 1 when the view also asks for a new layout.
			case AnViewerActivity.POST_MESSAGE_REQUEST_ROLL:
				// With no rollView the roll is only logged, but a layout requested through arg1
				// still goes ahead.
				if (activity.rollView == null)
					AnViewerActivity.logIfEnabled("m_scroll_viewRtf == null");
				else
					activity.rollView.rollIfRequired();
				if (msg.arg1 != 0)
					view.requestLayout();
				break;
			// arg1 and arg2 are the new left and top.
			case AnViewerActivity.POST_MESSAGE_REQUEST_RESET_ROLL:
				((AnRtfView) view).resetRoll(msg.arg1, msg.arg2);
				break;
			// All three scroll-by codes are handled alike: arg1 and arg2 are the x and y offsets
			// in pixels.
			case AnViewerActivity.POST_MESSAGE_REQUEST_SCROLL_BY:
			case AnViewerActivity.POST_MESSAGE_REQUEST_SCROLL_BY_FIRST_ACTION:
			case AnViewerActivity.POST_MESSAGE_REQUEST_SCROLL_BY_SECOND_ACTION:
				view.scrollBy(msg.arg1, msg.arg2);
				break;
			// arg1 and arg2 are the absolute x and y positions to scroll to.
			case AnViewerActivity.POST_MESSAGE_REQUEST_SCROLL_TO:
				view.scrollTo(msg.arg1, msg.arg2);
				break;
			case AnViewerActivity.POST_MESSAGE_UPDATE_QUERY:
				activity.onUpdateSearchView();
				break;
			// Both codes lead to the same suggestions refresh.
			case AnViewerActivity.POST_MESSAGE_PERHAPS_SHOW_OR_HIDE_DROP_DOWN_FOR_FIND:
			case AnViewerActivity.POST_MESSAGE_ON_TIP_SET_COMPLETE:
				activity.onUpdateSuggestions();
				break;
			case AnViewerActivity.POST_MESSAGE_PERHAPS_ToolbarQueryClassChanged:
				activity.onToolbarQueryClassChanged();
				break;
			// Here obj is a ViewLayoutUpdater rather than a View, so view is null and unused.
			case AnViewerActivity.POST_MESSAGE_PERHAPS_POST_MESSAGE:
				((ViewLayoutUpdater) msg.obj).applyToView();
				break;
			// arg1 is the severity.
			case AnViewerActivity.POST_MESSAGE_PERHAPS_SET_STATUS_TEXT:
				// obj must be the status text as a String.
				activity.showToast(msg.arg1, (String) msg.obj);
				break;
			case AnViewerActivity.POST_MESSAGE_PERHAPS_INVALIDATE_RECT:
				view.invalidate();
				break;
			case AnViewerActivity.POST_MESSAGE_DO_SCROLL_TO_FOR_ROLL_PENDING:
				if (activity.rollView == null)
					AnViewerActivity.logIfEnabled("m_scroll_viewRtf == null");
				else
					activity.rollView.doScrollToForRollPending();
				break;
			case AnViewerActivity.POST_MESSAGE_PERHAPS_SET_FOCUS:
				view.requestFocus();
				break;
			case AnViewerActivity.POST_MESSAGE_ON_PANE_SELECTED_CHANGED:
				activity.onSelectionChanged();
				break;
			case AnViewerActivity.POST_MESSAGE_PANE_SELECTION_CLEARED:
				activity.onSelectionCleared();
				break;
			// PostOfferCommand puts the title string id in arg1 and the command in arg2.
			case AnViewerActivity.POST_MESSAGE_OFFER_COMMAND:
				activity.showOffer(msg.arg1, (String) msg.obj, msg.arg2);
				break;
			case AnViewerActivity.POST_MESSAGE_ON_TREE_SELECTION_CHANGED:
				activity.onNavigationChanged();
				break;
			case AnViewerActivity.POST_MESSAGE_ON_DOCUMENT_CHANGED:
				activity.updateDocumentButtons();
				break;
			case AnViewerActivity.POST_MESSAGE_ON_ZOOM_CHANGED:
				activity.updateZoomButtons();
				break;
			// arg1 is 1 while busy.
			case AnViewerActivity.POST_MESSAGE_DISPLAY_IT_IS_BUSY:
				activity.setProgressShown(msg.arg1 != 0);
				break;
			// obj is the query, arg1 and arg2 the hit counts of the two panes.
			case AnViewerActivity.POST_MESSAGE_ON_QUERY_COMPLETE:
				activity.onStatusChanged((String) msg.obj, msg.arg1, msg.arg2);
				break;
			// Unknown codes are logged and ignored; nothing is thrown.
			default:
				AnViewerActivity.logIfEnabled("unrecognised msg.what");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the activity is collected are logged and dropped.
		AnViewerActivity activity = (AnViewerActivity) activityRef.get();
		if (activity == null) {
			AnViewerActivity.logIfEnabled("activity == null");
		} else {
			dispatchWhat(activity, msg);
		}
	}
}
