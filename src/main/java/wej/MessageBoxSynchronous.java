package wej;

import android.app.Activity;

import java.util.concurrent.Semaphore;

/**
 * Blocks the calling thread until the user answers; the caller must not be the UI thread, or the
 * dialog can never be shown and acquire never returns.
 */
public class MessageBoxSynchronous
{
	public int result;
	Semaphore finished = new Semaphore(0);

	public MessageBoxSynchronous(android.content.Context aContext, final String text, final String title, final int type)
	{
		final android.content.Context context = aContext;
		java.lang.Runnable proc = new Runnable ()
		{
			public void run()
			{
				new MessageBox(context, text, title, type, new OnResultListener(MessageBoxSynchronous.this));
			}
		};
		// The context must be an Activity or this cast throws.
		((Activity) context).runOnUiThread(proc);
		try
		{
			// If interrupted, the constructor returns with result still 0, which matches no button
			// id, and the thread's interrupt flag set again so the caller can tell.
			finished.acquire();//signalled by OnResultListener.MessageBoxResult
		}
		catch (InterruptedException cancelled)
		{
			Thread.currentThread().interrupt();
		}
	}

	static class OnResultListener implements MessageBox.ResultInformer
	{
		final MessageBoxSynchronous synchronous;

		OnResultListener(MessageBoxSynchronous outer)
		{
			synchronous = outer;
		}

		@Override
		public void MessageBoxResult(android.content.Context context, int result)
		{
			synchronous.result = result;
			// Writing result before release lets the waiting thread read it after acquire.
			synchronous.finished.release();
		}
	}
}
