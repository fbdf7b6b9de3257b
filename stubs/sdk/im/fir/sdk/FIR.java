/* Stand-in for the fir.im SDK, which no package registry serves: init records nothing. */
package im.fir.sdk;

import android.content.Context;

public class FIR {
	public static void init(Context context) {
	}
}
