// Stands in for the native engine, which is not in this repository: routes AnRtfView's native
// methods (the document pane) to the plain Engine.
package com.quasafen.stub;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.quasafen.anrtfview.AnRtfView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(value = AnRtfView.class, isInAndroidSdk = false)
public class ShadowAnRtfView extends ShadowView {
	@RealObject AnRtfView self;

	@Implementation protected long CreateRtfViewJni() { return Engine.get().attachView(self); }
	@Implementation protected void DeleteRtfViewJni() { Engine.get().detachView(self); }
	@Implementation protected void OnDrawJni(Canvas canvas) { Engine.get().draw(self, canvas); }
	@Implementation protected void OnMeasureJni(Point size) { Engine.get().measure(self, size); }
	@Implementation protected int SendMessageJni(int message, int wParam, int lParam) {
		return Engine.get().command(self, message, wParam, lParam);
	}
	@Implementation protected void OnLButtonDblClkJni(int x, int y) { Engine.get().doubleClick(self, x, y); }
	@Implementation protected void OnFocusChangedJni(boolean gained, int direction, Rect rect) { Engine.get().focus(self, gained); }
	@Implementation protected int GetZoomJni() { return Engine.get().zoomOf(self); }
	@Implementation protected void SetZoomJni(int zoom) { Engine.get().setZoom(self, zoom); }
	@Implementation protected boolean bCanZoomInJni() { return Engine.get().canZoomIn(self); }
	@Implementation protected boolean bCanZoomOutJni() { return Engine.get().canZoomOut(self); }
	@Implementation protected boolean bCanBacktrackJni() { return Engine.get().canBacktrack(); }
	@Implementation protected boolean bCanUpJni() { return Engine.get().canUp(); }
	@Implementation protected int i_docGetNumJni() { return Engine.get().documentCount(); }
	@Implementation protected int i_docGetCurrentJni() { return Engine.get().documentIndex(); }
	@Implementation protected String strGetStartPathJni() { return Engine.get().path; }
	@Implementation protected boolean bPaneSelectionDefinedJni() { return Engine.get().selectionDefined(); }
	@Implementation protected void SelectJni(int code) { Engine.get().select(code); }
	@Implementation protected String strGetClipboardJni(boolean all) { return Engine.get().clipboard(all); }
}
