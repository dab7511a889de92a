/*
 * Caches Typeface objects by family name and style, so repeated requests return the same instance.
 * The check and insert run under the cache's lock so that concurrent callers cannot both create a
 * Typeface for one key.
 */
package wej;

import android.graphics.Typeface;

import com.quasafen.view.AnView;

import java.util.Hashtable;

/*
 usage:
 Typeface tf = Typefaces.get("serif", Typeface.NORMAL);
 paint.setTypeface(tf);
 */
public class Typefaces
{
	private static final String LOG_TAG = "Typefaces";
	private static final Hashtable cache = new Hashtable();

	public static Typeface get(final String name, final int style)
	{
		synchronized (cache)
		{
			// The key joins the name and the style number, e.g. "serif" with style 1 gives
			// "serif1".
			final String key = name + style;
			if(!cache.containsKey(key))
			{
				cache.put(key, Typeface.create(name, style));
			}
			return (Typeface) cache.get(key);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			AnView.LOG_LIFECYCLE(LOG_TAG);
		}
		finally
		{
			super.finalize();
		}
	}
}
