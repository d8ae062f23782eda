/*
 * Drawer navigation view that keeps its menu icons' own colors and swaps its header between a
 * signed-out and a signed-in layout. MapActivity calls refreshUserHeader on account changes and on
 * resume.
 */
package pl.meltadex.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

public class NavigationView extends com.google.android.material.navigation.NavigationView {

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A null tint list turns off default tinting, so icons keep their own colors.
        setItemIconTintList(null);
    }

    /**
     * With a current user, the signed-in header shows the display name and the login menu group is
     * hidden. Without one, the plain header and the login group are shown instead.
     */
    public void refreshUserHeader() {
        User user = AccountAuthenticator.getCurrentUser(getContext());

        if (user != null) {
            getHeaderView(0).findViewById(R.id.header)
                .setVisibility(View.GONE);
            getHeaderView(0).findViewById(R.id.user_header)
                .setVisibility(View.VISIBLE);

            Menu menu = getMenu();
            menu.setGroupVisible(R.id.group_login, false);

            ((TextView)getHeaderView(0)
                    .findViewById(R.id.username_view))
                        .setText(user.getDisplayName());
        } else {
            getHeaderView(0).findViewById(R.id.header)
                .setVisibility(View.VISIBLE);
            getHeaderView(0).findViewById(R.id.user_header)
                .setVisibility(View.GONE);

            Menu menu = getMenu();
            menu.setGroupVisible(R.id.group_login, true);
        }
    }
}
