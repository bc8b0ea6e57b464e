// Stand-in for Fabric (crash-report and sign-in services are not rebuilt here): with() only keeps
// the kits it is given, so App.onCreate runs.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private static Kit[] kits = new Kit[0];

	public static void with(Context context, Kit... given) {
		kits = given;
	}
}
