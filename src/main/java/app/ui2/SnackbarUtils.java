/*
 * Climbs from the given view to its topmost View ancestor and searches that tree for the
 * placeholder-tagged anchor view, else returns the view.
 */
package app.ui2;

import android.view.View;

import pl.meltadex.app.R;

public abstract class SnackbarUtils {

	public static View findSnackbarAnchor(View view) {
		View root = view;
		while (root.getParent() != null && root.getParent() instanceof View) {
			root = (View) root.getParent();
		}
		String string = root.getContext().getString(R.string.snackbar_placeholder);
		// findViewWithTag compares tags with equals, so any tag string equal to the resource text
		// matches.
		View anchor = root.findViewWithTag(string);
		return anchor != null ? anchor : view;
	}
}
