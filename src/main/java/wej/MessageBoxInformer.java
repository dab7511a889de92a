/*
 * Passes a message box result on to native code with the stored integer address, but forwards
 * nothing when that address is zero.
 */
package wej;

public class MessageBoxInformer implements MessageBox.ResultInformer
{
	private int nativeProcAdr;

	MessageBoxInformer(int procAdr)
	{
		nativeProcAdr = procAdr;
	}

	@Override
	public void MessageBoxResult(android.content.Context context, int res)
	{
		if(nativeProcAdr != 0)
		{
			nativeDispatchResult(context, nativeProcAdr, res);
		}
	}

	public native void nativeDispatchResult(android.content.Context context, int aProcAdr, int aRes);
}
