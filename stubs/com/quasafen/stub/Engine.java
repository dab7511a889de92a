// Stands in for the native engine, which is not in this repository. The shadows beside it route
// the app's native methods here. It reads a sample publication (stubs/publication.txt, or the file
// -Dpublication=PATH names) and answers from it and from what the user did.
package com.quasafen.stub;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;

import com.quasafen.activity.AnViewerActivity;
import com.quasafen.antreeview.AnTreeView;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.view.AnView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wej.Brush;
import wej.Font;
import wej.MessageBox;

public class Engine {
	/** Query class names, by class number; a query string may end with a newline and one of them. */
	public static final String[] QUERY_CLASSES = {"everywhere", "items", "codes", "standards"};
	/** The int settings the engine knows, with their defaults. */
	public static final String[] INT_KEYS = {"DimInactiveWindows", "IncludeCopyStamp", "OfferQueryTips",
		"IncludeQueryTips", "PrepareQueryTips", "HeadingNumberDisplay", "PruneEnable", "PruneTop",
		"PruneSiblings", "PruneEllipsis", "PruneChildren", "HitAutomatic", "HitDocument", "HitLocal",
		"ToolBarQueryClass"};
	static final int[] INT_DEFAULTS = {1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0};
	/** SelectJni codes: whole document, the paragraph at the selection start, next, previous, one more. */
	public static final int SELECT_DOCUMENT = 0, SELECT_PARAGRAPH = 1, SELECT_NEXT = 2, SELECT_PREVIOUS = 3,
		SELECT_MORE = 4;
	static final int[] ZOOMS = {50, 67, 80, 100, 120, 150, 200, 250, 300};
	static final int NONE = -2;

	private static Engine engine;

	/** The engine of the running application; a new application (a new test) gets a fresh one. */
	public static synchronized Engine get() {
		Object app = RuntimeEnvironment.getApplication();
		if (engine == null || engine.app != app) {
			engine = new Engine(System.getProperty("publication", "stubs/publication.txt"));
			engine.app = app;
		}
		return engine;
	}

	public static synchronized void reset() {
		engine = null;
	}

	Object app;
	public final String path;
	String title = "", source = "", feedbackUrl = "";
	final List<String> titles = new ArrayList<>();
	final List<Integer> levels = new ArrayList<>();
	final List<List<String>> paragraphs = new ArrayList<>();
	int help;

	int current;
	final Deque<Integer> history = new ArrayDeque<>();
	int zoom = 100, treeZoom = 100;
	String query = "";
	final List<int[]> hits = new ArrayList<>(); // {document, paragraph (-1 = title), start, end}
	int hit = -1;
	int selFirst = NONE, selLast = NONE;
	View focus;
	AnViewerActivity activity;
	AnView rtf, tree;
	final Map<String, Integer> ints = new HashMap<>();
	final Map<String, String> strings = new HashMap<>();
	String tipText;
	int trialSteps, treeDownRow = -1;
	long handles;

	Engine(String path) {
		this.path = path;
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("publication not readable: " + path, e);
		}
		String helpTitle = "";
		boolean inParagraph = false;
		for (String raw : lines) {
			String line = raw.trim();
			if (line.startsWith("#")) {
				int level = 0;
				while (level < line.length() && line.charAt(level) == '#')
					level++;
				titles.add(line.substring(level).trim());
				levels.add(level);
				paragraphs.add(new ArrayList<String>());
				inParagraph = false;
			} else if (titles.isEmpty()) {
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (line.startsWith("Title:")) title = value;
				else if (line.startsWith("Source:")) source = value;
				else if (line.startsWith("Feedback:")) feedbackUrl = value;
				else if (line.startsWith("Help:")) helpTitle = value;
			} else if (line.isEmpty()) {
				inParagraph = false;
			} else {
				List<String> ps = paragraphs.get(paragraphs.size() - 1);
				if (inParagraph)
					ps.set(ps.size() - 1, ps.get(ps.size() - 1) + " " + line);
				else
					ps.add(line);
				inParagraph = true;
			}
		}
		if (titles.isEmpty())
			throw new IllegalStateException("publication has no documents: " + path);
		help = Math.max(0, titles.indexOf(helpTitle));
		resetIni();
	}

	// ---- state that tests may read

	public synchronized int documentIndex() { return current; }
	public synchronized int documentCount() { return titles.size(); }
	public synchronized String documentTitle(int i) { return titles.get(i); }
	public synchronized List<String> documentParagraphs(int i) { return new ArrayList<>(paragraphs.get(i)); }
	public synchronized List<Integer> history() { return new ArrayList<>(history); }
	public synchronized String title() { return title; }
	public synchronized String query() { return query; }
	public synchronized int hitCount() { return hits.size(); }
	public synchronized int hitsInDocument(int doc) {
		int n = 0;
		for (int[] h : hits)
			if (h[0] == doc) n++;
		return n;
	}
	/** The current hit as {document, paragraph (-1 = title), start, end}, or null before a find. */
	public synchronized int[] currentHit() { return hit < 0 ? null : hits.get(hit).clone(); }
	public synchronized int documentZoom() { return zoom; }
	public synchronized int treeZoom() { return treeZoom; }
	public synchronized int trialSteps() { return trialSteps; }
	public synchronized View focus() { return focus; }
	public synchronized boolean selectionDefined() { return selFirst != NONE; }
	public synchronized int queryClass() {
		Integer c = ints.get("ToolBarQueryClass");
		return c == null || c < 0 || c >= QUERY_CLASSES.length ? 0 : c;
	}
	public synchronized int setting(String key) { Integer v = ints.get(key); return v == null ? -1 : v; }
	public synchronized int defaultSetting(String key) {
		for (int i = 0; i < INT_KEYS.length; i++)
			if (INT_KEYS[i].equals(key)) return INT_DEFAULTS[i];
		return -1;
	}
	public synchronized String stringSetting(String key) { return strings.get(key); }
	public synchronized boolean canBacktrack() { return !history.isEmpty(); }
	public synchronized boolean canUp() { return parent(current) >= 0; }
	public synchronized boolean canZoomIn(View v) { return zoomOf(v) < ZOOMS[ZOOMS.length - 1]; }
	public synchronized boolean canZoomOut(View v) { return zoomOf(v) > ZOOMS[0]; }
	public synchronized int zoomOf(View v) { return v != null && v == tree ? treeZoom : zoom; }

	// ---- activity and views

	synchronized void attach(AnViewerActivity a) { activity = a; }
	synchronized void detach(AnViewerActivity a) { if (activity == a) activity = null; }

	synchronized long attachView(AnView v) {
		if (v instanceof AnTreeView)
			tree = v;
		else
			rtf = v;
		AnViewerActivity a = activity();
		if (a != null && v == rtf) {
			a.postOnDocumentChanged();
			a.postOnZoomChanged();
		}
		return ++handles;
	}

	synchronized void detachView(AnView v) {
		if (rtf == v) rtf = null;
		if (tree == v) tree = null;
		if (focus == v) focus = null;
	}

	AnViewerActivity activity() {
		if (activity == null && rtf != null && rtf.getContext() instanceof AnViewerActivity)
			return (AnViewerActivity) rtf.getContext();
		return activity;
	}

	synchronized void focus(View v, boolean gained) {
		if (gained)
			focus = v;
		else if (focus == v)
			focus = null;
	}

	// ---- commands (WM_COMMAND = 273)

	public synchronized int command(View v, int message, int id, int lParam) {
		if (message != 273)
			return 0;
		switch (id) {
		case 105: open(current + 1, true); break;
		case 106: open(current - 1, true); break;
		case 33123: open(parent(current), true); break;
		case 32771: if (!history.isEmpty()) open(history.pop(), false); break;
		case 32780:
			if (!history.isEmpty()) {
				int first = history.peekLast();
				history.clear();
				open(first, false);
			}
			break;
		case 37: open(help, true); break;
		case 33046: case 33047: page(id == 33046 ? -1 : 1); break;
		case 33044: case 33045: setZoom(v, step(zoomOf(v), id == 33044)); break;
		case 33081: find(0); break;
		case 32774: find(1); break;
		case 32776: find(-1); break;
		case 32886: trialStep(); break;
		default: return 0;
		}
		return 1;
	}

	int parent(int doc) {
		for (int i = doc - 1; i >= 0; i--)
			if (levels.get(i) < levels.get(doc)) return i;
		return -1;
	}

	void open(int doc, boolean remember) {
		if (doc < 0 || doc >= titles.size() || doc == current)
			return;
		if (remember)
			history.push(current);
		current = doc;
		clearSelection();
		AnViewerActivity a = activity();
		if (a == null)
			return;
		a.postOnTreeSelectionChanged();
		a.postOnDocumentChanged();
		if (tree != null) a.InvalidateRect(tree);
		if (rtf != null) {
			a.postRequestLayout(rtf);
			a.InvalidateRect(rtf);
			scrollTo(0);
		}
	}

	View scroller() {
		return rtf != null && rtf.getParent() instanceof View ? (View) rtf.getParent() : null;
	}

	void scrollTo(int y) {
		AnViewerActivity a = activity();
		if (a != null && scroller() != null) a.postRequestScrollTo(scroller(), 0, y);
	}

	void page(int direction) {
		AnViewerActivity a = activity();
		View s = scroller();
		if (a != null && s != null) a.postRequestScrollBy(s, 0, 0, direction * s.getHeight());
	}

	static int step(int z, boolean in) {
		int result = z;
		for (int level : ZOOMS)
			if (in ? level > z : level < z) {
				result = level;
				if (in) break;
			}
		return result;
	}

	synchronized void setZoom(View v, int z) {
		z = Math.max(ZOOMS[0], Math.min(ZOOMS[ZOOMS.length - 1], z));
		if (v != null && v == tree)
			treeZoom = z;
		else {
			zoom = z;
			v = rtf;
		}
		AnViewerActivity a = activity();
		if (a == null)
			return;
		a.postOnZoomChanged();
		if (v != null) {
			a.postRequestLayout(v);
			a.InvalidateRect(v);
		}
	}

	void trialStep() {
		trialSteps++;
		AnViewerActivity a = activity();
		if (a != null)
			a.PostOfferCommand(R.string.IDS_TRIAL_TITLE, "Trial reading of " + title + ".\nYou have taken "
				+ trialSteps + (trialSteps == 1 ? " trial step" : " trial steps") + ". Subscribe to read all "
				+ titles.size() + " documents without interruption.", 32797);
	}

	// ---- search

	static String text(String q) {
		if (q == null) return "";
		int nl = q.indexOf('\n');
		return (nl < 0 ? q : q.substring(0, nl)).trim();
	}

	static int classByName(String name) {
		for (int i = 0; i < QUERY_CLASSES.length; i++)
			if (QUERY_CLASSES[i].equalsIgnoreCase(name.trim())) return i;
		return -1;
	}

	/** The class a query string names after its newline, or -1. */
	static int classOf(String q) {
		int nl = q == null ? -1 : q.indexOf('\n');
		return nl < 0 ? -1 : classByName(q.substring(nl + 1));
	}

	String textOf(int doc, int paragraph) {
		return paragraph < 0 ? titles.get(doc) : paragraphs.get(doc).get(paragraph);
	}

	public synchronized void setQuery(String q) {
		String text = text(q);
		if (classOf(q) >= 0)
			setQueryClass(classOf(q));
		boolean changed = !text.equalsIgnoreCase(query);
		if (changed) {
			query = text;
			hit = -1;
			hits.clear();
			String needle = text.toLowerCase(Locale.ROOT);
			for (int d = 0; d < titles.size() && !needle.isEmpty(); d++)
				for (int p = -1; p < paragraphs.get(d).size(); p++) {
					String s = textOf(d, p).toLowerCase(Locale.ROOT);
					for (int i = s.indexOf(needle); i >= 0; i = s.indexOf(needle, i + needle.length()))
						hits.add(new int[] {d, p, i, i + needle.length()});
				}
		}
		AnViewerActivity a = activity();
		if (a == null)
			return;
		a.postOnQueryComplete(query, hitsInDocument(current), hits.size());
		if (changed && rtf != null) a.InvalidateRect(rtf);
		if (changed && !query.isEmpty())
			a.SetStatusText(1, hits.size() + " matches for \"" + query + "\", " + hitsInDocument(current) + " in this document");
	}

	void find(int direction) {
		if (query.isEmpty())
			return;
		int next = -1;
		if (direction == 0)
			next = hits.isEmpty() ? -1 : 0;
		else if (hit >= 0)
			next = hit + direction;
		else
			for (int i = 0; i < hits.size(); i++)
				if (direction > 0 ? hits.get(i)[0] >= current : hits.get(i)[0] <= current) {
					next = i;
					if (direction > 0) break;
				}
		AnViewerActivity a = activity();
		if (next < 0 || next >= hits.size()) {
			if (a != null)
				new MessageBox(a, hits.isEmpty() ? "No match for \"" + query + "\" in " + title + "."
					: direction < 0 ? "No earlier match for \"" + query + "\"." : "No further match for \"" + query + "\".",
					a.getString(R.string.IDS_FIND_TITLE), MessageBox.MB_OK, null);
			return;
		}
		hit = next;
		int[] h = hits.get(hit);
		if (h[0] != current)
			open(h[0], true);
		else if (a != null && rtf != null)
			a.InvalidateRect(rtf);
		if (rtf != null)
			for (Line l : layout(rtf, new wej.Context((Canvas) null)))
				if (l.paragraph == h[1] && h[2] >= l.start && h[2] < l.end)
					scrollTo(Math.max(0, l.y - margin(rtf)));
	}

	public synchronized boolean tipSetComplete(String q) {
		return tipText != null && tipText.equalsIgnoreCase(text(q));
	}

	/** Up to five document titles and then words of the publication that start with the typed text. */
	public synchronized String[] suggestions(String typed) {
		String prefix = text(typed).toLowerCase(Locale.ROOT);
		if (prefix.isEmpty())
			return null;
		Set<String> out = new LinkedHashSet<>();
		TreeSet<String> words = new TreeSet<>();
		for (int d = 0; d < titles.size(); d++) {
			if (titles.get(d).toLowerCase(Locale.ROOT).startsWith(prefix) && out.size() < 5)
				out.add(titles.get(d));
			for (int p = -1; p < paragraphs.get(d).size(); p++)
				for (String w : textOf(d, p).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+"))
					if (w.startsWith(prefix)) words.add(w);
		}
		for (String w : words)
			if (out.size() < 5) out.add(w);
		// Completion is posted once per text, so the refresh it causes finds the set complete.
		AnViewerActivity a = activity();
		if (a != null && !prefix.equals(tipText)) a.postOnTipSetComplete();
		tipText = prefix;
		return out.toArray(new String[0]);
	}

	public synchronized String parseClassName(String q) {
		return q == null ? null : QUERY_CLASSES[classOf(q) >= 0 ? classOf(q) : queryClass()];
	}

	public synchronized int parseClass(String q) {
		return classOf(q) >= 0 ? classOf(q) : queryClass();
	}

	/** The class a stored second line names (a class name or a whole query string), or -1. */
	static int parseStoredClass(String line2) {
		if (line2 == null) return -1;
		return classOf(line2) >= 0 ? classOf(line2) : classByName(line2);
	}

	static String format(int queryClass, String q) {
		if (q == null) return null;
		return text(q) + "\n" + QUERY_CLASSES[queryClass >= 0 && queryClass < QUERY_CLASSES.length ? queryClass : 0];
	}

	public synchronized void setQueryClass(int c) {
		if (c < 0 || c >= QUERY_CLASSES.length || c == queryClass())
			return;
		ints.put("ToolBarQueryClass", c);
		AnViewerActivity a = activity();
		if (a != null) a.postOnToolbarQueryClassChanged();
	}

	public synchronized void resetQuery() {
		setQuery("");
		AnViewerActivity a = activity();
		if (a != null) a.postUpdateQuery();
	}

	// ---- selection

	public synchronized void select(int code) {
		int last = paragraphs.get(current).size() - 1, first = selFirst, end = selLast;
		switch (code) {
		case SELECT_DOCUMENT: first = -1; end = last; break;
		case SELECT_PARAGRAPH: first = end = first == NONE ? -1 : first; break;
		case SELECT_NEXT: first = end = end == NONE ? -1 : Math.min(last, end + 1); break;
		case SELECT_PREVIOUS: first = end = first == NONE ? last : Math.max(-1, first - 1); break;
		case SELECT_MORE: if (first == NONE) first = -1; end = end == NONE ? -1 : Math.min(last, end + 1); break;
		default: return;
		}
		setSelection(first, end);
	}

	void setSelection(int first, int last) {
		selFirst = first;
		selLast = last;
		AnViewerActivity a = activity();
		if (a == null) return;
		a.postOnPaneSelectionChanged();
		if (rtf != null) a.InvalidateRect(rtf);
	}

	void clearSelection() {
		if (selFirst == NONE) return;
		selFirst = selLast = NONE;
		AnViewerActivity a = activity();
		if (a != null) a.postOnPaneSelectionCleared();
	}

	/** The selected text, paragraphs separated by blank lines; only the first one unless all. */
	public synchronized String clipboard(boolean all) {
		if (selFirst == NONE) return null;
		StringBuilder sb = new StringBuilder();
		for (int p = selFirst; p <= selLast && (all || p == selFirst); p++)
			sb.append(sb.length() == 0 ? "" : "\n\n").append(textOf(current, p));
		return sb.toString();
	}

	// ---- settings

	public synchronized void resetIni() {
		ints.clear();
		strings.clear();
		for (int i = 0; i < INT_KEYS.length; i++)
			ints.put(INT_KEYS[i], INT_DEFAULTS[i]);
	}

	public synchronized void preferenceChanged(SharedPreferences preferences, String key) {
		Object v = preferences == null || key == null ? null : preferences.getAll().get(key);
		int before = queryClass();
		if (v instanceof Integer)
			ints.put(key, (Integer) v);
		else if (v instanceof Boolean)
			ints.put(key, (Boolean) v ? 1 : 0);
		else if (v instanceof String && defaultSetting(key) != -1 && ((String) v).matches("-?\\d+"))
			ints.put(key, Integer.parseInt((String) v));
		else if (v instanceof String)
			strings.put(key, (String) v);
		AnViewerActivity a = activity();
		if (a != null && queryClass() != before) a.postOnToolbarQueryClassChanged();
	}

	public synchronized String substitute(String text) {
		if (text == null) return null;
		text = text.replace("{PublicationFullTitle}", title).replace("{PublicationTitle}", title)
			.replace("{PublicationSource}", source).replace("{PublicationFeedbackUrl}", feedbackUrl);
		return AnViewerActivity.substituteDeviceInfo(text);
	}

	// ---- drawing, measuring and taps, all through wej

	static final class Line {
		final int paragraph, start, end, y, h;
		Line(int paragraph, int start, int end, int y, int h) {
			this.paragraph = paragraph; this.start = start; this.end = end; this.y = y; this.h = h;
		}
	}

	static float density(View v) { return v.getResources().getDisplayMetrics().density; }
	static int margin(View v) { return Math.round(8 * density(v)); }
	static int lineHeight(Font f) { return (int) (f.m_paint.getTextSize() * 4 / 3) + 1; }

	static Font font(View v, int zoom, int dp, boolean bold) {
		return new Font(Math.max(4, Math.round(dp * density(v) * zoom / 100f)), bold ? Font.Bold : 0, Font.ANSI_CHARSET);
	}

	static int contentWidth(AnView v) {
		int w = v.getWidth() > 0 ? v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() : v.getLayoutRectWidthMinusPadding();
		return Math.max(Math.round(100 * density(v)), w - 2 * margin(v));
	}

	/** Line ranges of s that fit width, broken at spaces; a longer single word keeps its own line. */
	static List<int[]> wrap(wej.Context dc, String s, int width) {
		List<int[]> out = new ArrayList<>();
		int start = 0, n = s.length();
		while (start < n) {
			int end = n;
			if (dc.MeasureTextInt(s.substring(start)) > width) {
				end = start;
				int space = s.indexOf(' ', start + 1);
				while (space != -1 && dc.MeasureTextInt(s.substring(start, space)) <= width) {
					end = space;
					space = s.indexOf(' ', space + 1);
				}
				if (end == start) end = space == -1 ? n : space;
			}
			out.add(new int[] {start, end});
			start = end;
			while (start < n && s.charAt(start) == ' ') start++;
		}
		return out;
	}

	/** The current document's lines: the title (paragraph -1) and then the paragraphs, wrapped. */
	List<Line> layout(AnView v, wej.Context dc) {
		Font head = font(v, zoom, 20, true), body = font(v, zoom, 16, false);
		List<Line> out = new ArrayList<>();
		int y = margin(v), width = contentWidth(v);
		for (int p = -1; p < paragraphs.get(current).size(); p++) {
			Font f = p < 0 ? head : body;
			dc.Select(f);
			for (int[] r : wrap(dc, textOf(current, p), width)) {
				out.add(new Line(p, r[0], r[1], y, lineHeight(f)));
				y += lineHeight(f);
			}
			y += lineHeight(f) / 2;
		}
		return out;
	}

	/** Background, text, hit, current hit, mark; light or dark after the theme's background. */
	static int[] colors(View v) {
		TypedValue tv = new TypedValue();
		boolean isColor = v.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true)
			&& tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;
		int bg = isColor ? tv.data : Color.WHITE;
		boolean dark = Color.red(bg) + Color.green(bg) + Color.blue(bg) < 384;
		return dark ? new int[] {bg, 0xFFE8E8E8, 0xFF6E5A00, 0xFFA04A00, 0x665A9BD5}
			: new int[] {bg, 0xFF202020, 0xFFFFE066, 0xFFFFA040, 0x553F7FBF};
	}

	synchronized void draw(AnView v, Canvas canvas) {
		wej.Context dc = new wej.Context(canvas);
		int[] c = colors(v);
		int left = v.getPaddingLeft(), top = v.getPaddingTop(), right = v.getWidth() - v.getPaddingRight(), m = margin(v);
		dc.FillRect(left, top, right, v.getHeight() - v.getPaddingBottom(), new Brush(c[0]));
		dc.SetTextColor(c[1]);
		if (v == tree || v instanceof AnTreeView) {
			Font plain = font(v, treeZoom, 14, false), bold = font(v, treeZoom, 14, true);
			int rowH = lineHeight(plain) + m / 2;
			for (int i = 0; i < titles.size(); i++) {
				int y = top + m + i * rowH;
				if (i == current)
					dc.FillRect(left, y, Math.max(right, left + 1), y + rowH, new Brush(c[4]));
				dc.Select(i == current ? bold : plain);
				dc.PlaceText(left + m + (levels.get(i) - 1) * 2 * m, y + m / 4, titles.get(i));
			}
			return;
		}
		int x = left + m, width = contentWidth(v);
		for (Line l : layout(v, dc)) {
			String s = textOf(current, l.paragraph);
			int y = top + l.y;
			for (int i = 0; i < hits.size(); i++) {
				int[] h = hits.get(i);
				if (h[0] != current || h[1] != l.paragraph || h[3] <= l.start || h[2] >= l.end) continue;
				int xa = x + dc.MeasureTextInt(s.substring(l.start, Math.max(l.start, h[2])));
				int xb = x + dc.MeasureTextInt(s.substring(l.start, Math.min(l.end, h[3])));
				dc.FillRect(xa, y, xb, y + l.h, new Brush(i == hit ? c[3] : c[2]));
			}
			dc.PlaceText(x, y, s.substring(l.start, l.end));
			if (selFirst != NONE && l.paragraph >= selFirst && l.paragraph <= selLast)
				dc.InvertRect(x - m / 2, y, x + width + m / 2, y + l.h);
		}
	}

	synchronized void measure(AnView v, Point size) {
		wej.Context dc = new wej.Context((Canvas) null);
		int m = margin(v);
		if (v == tree || v instanceof AnTreeView) {
			Font bold = font(v, treeZoom, 14, true);
			dc.Select(bold);
			int w = 0;
			for (int i = 0; i < titles.size(); i++)
				w = Math.max(w, (levels.get(i) - 1) * 2 * m + dc.MeasureTextInt(titles.get(i)));
			size.set(w + 2 * m, titles.size() * (lineHeight(bold) + m / 2) + 2 * m);
			return;
		}
		List<Line> lines = layout(v, dc);
		Line l = lines.isEmpty() ? null : lines.get(lines.size() - 1);
		size.set(contentWidth(v) + 2 * m, (l == null ? 0 : l.y + l.h) + m);
	}

	int treeRow(AnView v, int y) {
		int rowH = lineHeight(font(v, treeZoom, 14, false)) + margin(v) / 2;
		int row = Math.floorDiv(y - v.getPaddingTop() - margin(v), rowH);
		return row >= 0 && row < titles.size() ? row : -1;
	}

	synchronized void pointerDown(AnView v, int x, int y) {
		if (v == tree) treeDownRow = treeRow(v, y);
	}

	/** A tap on the tree (down and up on the same title) opens that document. */
	synchronized void pointerUp(AnView v, int x, int y) {
		if (v == tree && treeDownRow >= 0 && treeRow(v, y) == treeDownRow)
			open(treeDownRow, true);
		treeDownRow = -1;
	}

	/** A double click (long press) opens a tree title, or selects the document paragraph under it. */
	synchronized void doubleClick(AnView v, int x, int y) {
		if (v == tree) {
			if (treeRow(v, y) >= 0) open(treeRow(v, y), true);
			return;
		}
		for (Line l : layout(v, new wej.Context((Canvas) null)))
			if (y - v.getPaddingTop() >= l.y && y - v.getPaddingTop() < l.y + l.h) {
				setSelection(l.paragraph, l.paragraph);
				return;
			}
	}
}
