/*
 * Stand-in for the outside Vitamio library's LibsChecker, which checked that the Vitamio native
 * libraries were installed. That library can't be had here; playback uses Android's own
 * VideoView and MediaPlayer, so there is nothing to check and the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
