// Stands in for the native engine, which is not in this repository: routes AnTreeView's native
// methods (the title list) to the plain Engine.
package com.quasafen.stub;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.quasafen.antreeview.AnTreeView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(value = AnTreeView.class, isInAndroidSdk = false)
public class ShadowAnTreeView extends ShadowView {
	@RealObject AnTreeView self;

	@Implementation protected long CreateTreeViewJni() { return Engine.get().attachView(self); }
	@Implementation protected void DeleteTreeViewJni() { Engine.get().detachView(self); }
	@Implementation protected void OnDrawJni(Canvas canvas) { Engine.get().draw(self, canvas); }
	@Implementation protected void OnMeasureJni(Point size) { Engine.get().measure(self, size); }
	@Implementation protected int SendMessageJni(int message, int wParam, int lParam) {
		return Engine.get().command(self, message, wParam, lParam);
	}
	@Implementation protected void OnLButtonDownJni(boolean down, int x, int y) { Engine.get().pointerDown(self, x, y); }
	@Implementation protected void OnLButtonUpJni(boolean down, int x, int y) { Engine.get().pointerUp(self, x, y); }
	@Implementation protected void OnLButtonDblClkJni(int x, int y) { Engine.get().doubleClick(self, x, y); }
	@Implementation protected void OnFocusChangedJni(boolean gained, int direction, Rect rect) { Engine.get().focus(self, gained); }
	@Implementation protected int GetZoomJni() { return Engine.get().zoomOf(self); }
	@Implementation protected void SetZoomJni(int zoom) { Engine.get().setZoom(self, zoom); }
	@Implementation protected boolean bCanZoomInJni() { return Engine.get().canZoomIn(self); }
	@Implementation protected boolean bCanZoomOutJni() { return Engine.get().canZoomOut(self); }
}
