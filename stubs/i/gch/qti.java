// Stand-in for the analytics SDK's start call. The real service can't be had here: it reports nothing.
package i.gch;

import android.content.Context;

public class qti {
	public static void umeng(Context context) {
	}
}
