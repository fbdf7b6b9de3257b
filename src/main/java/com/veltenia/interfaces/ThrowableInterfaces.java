/*
 * Callback contract for passing a failure Throwable back to the caller.
 */
package com.veltenia.interfaces;

public interface ThrowableInterfaces {
	
	public void onError(Throwable e);

}
