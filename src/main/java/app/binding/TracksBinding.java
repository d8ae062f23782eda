/*
 * Binds the fragment_tracks layout, whose root is a SwipeRefreshLayout, into final fields of one
 * object holding a LinearLayout, a ListView, a TextView and a ScrollView. Either inflate overload
 * leads to bind. bind looks up four required ids and takes the root itself as the
 * swipeRefreshLayout field, so rootView and swipeRefreshLayout refer to the same object. The first
 * id not found ends binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class TracksBinding implements ViewBinding {
  public final SwipeRefreshLayout rootView;

  public final LinearLayout rootLayout;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final ListView tracksList;

  public final TextView tracksListEmptyLabel;

  public final ScrollView tracksListEmptyView;

  public TracksBinding(SwipeRefreshLayout rootView, LinearLayout rootLayout,
      SwipeRefreshLayout swipeRefreshLayout, ListView tracksList,
      TextView tracksListEmptyLabel, ScrollView tracksListEmptyView) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tracksList = tracksList;
    this.tracksListEmptyLabel = tracksListEmptyLabel;
    this.tracksListEmptyView = tracksListEmptyView;
  }

  @Override
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static TracksBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the view is left detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static TracksBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TracksBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // id is set before each search, so a break names the failed view; e.g. if root_layout and
    // tracks_list exist but tracks_list_empty_label does not, the message names
    // tracks_list_empty_label.
    missingId: {
      id = R.id.root_layout;
      LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // The root is cast, not looked up, so id is left unchanged and a root of another type throws
      // ClassCastException rather than the missing-view error.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.tracks_list;
      ListView tracksList = ViewBindings.findChildViewById(rootView, id);
      if (tracksList == null) {
        break missingId;
      }

      id = R.id.tracks_list_empty_label;
      TextView tracksListEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (tracksListEmptyLabel == null) {
        break missingId;
      }

      id = R.id.tracks_list_empty_view;
      ScrollView tracksListEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (tracksListEmptyView == null) {
        break missingId;
      }

      return new TracksBinding(swipeRefreshLayout, rootLayout,
          swipeRefreshLayout, tracksList, tracksListEmptyLabel, tracksListEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
