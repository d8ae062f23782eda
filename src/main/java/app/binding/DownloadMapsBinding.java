/*
 * Binds the views of the activity_download_maps layout into final fields of one object, so callers
 * reach each view without repeated id lookups. Either inflate overload creates the layout and
 * hands its root to bind. bind checks four required ids in a fixed order and builds the object
 * only when all are found. regions_empty_list is wrapped in an EmptyStateBinding, and the first
 * absent id ends binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import pl.meltadex.app.R;

public final class DownloadMapsBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final ListView downloadList;

  public final FragmentContainerView downloadMapsFragment;

  public final EmptyStateBinding regionsEmptyList;

  public final LinearProgressIndicator regionsProgress;

  public DownloadMapsBinding(FrameLayout rootView, ListView downloadList,
      FragmentContainerView downloadMapsFragment,
      EmptyStateBinding regionsEmptyList,
      LinearProgressIndicator regionsProgress) {
    this.rootView = rootView;
    this.downloadList = downloadList;
    this.downloadMapsFragment = downloadMapsFragment;
    this.regionsEmptyList = regionsEmptyList;
    this.regionsProgress = regionsProgress;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no parent layout params are applied.
   */
  public static DownloadMapsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DownloadMapsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view itself, while a non-null parent
    // still supplies layout params; attachToParent true requires a non-null parent for the addView
    // below.
    View root = inflater.inflate(R.layout.activity_download_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DownloadMapsBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // Each lookup sets id before searching, so after a break id names exactly the view that was
    // not found; e.g. if download_list exists but download_maps_fragment does not, the message
    // names download_maps_fragment.
    missingId: {
      id = R.id.download_list;
      ListView downloadList = ViewBindings.findChildViewById(rootView, id);
      if (downloadList == null) {
        break missingId;
      }

      id = R.id.download_maps_fragment;
      FragmentContainerView downloadMapsFragment = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapsFragment == null) {
        break missingId;
      }

      id = R.id.regions_empty_list;
      View regionsEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (regionsEmptyList == null) {
        break missingId;
      }
      // The found view is handed to EmptyStateBinding.bind, and that nested binding, not the raw
      // view, is what the field stores.
      EmptyStateBinding binding_regionsEmptyList = EmptyStateBinding.bind(regionsEmptyList);

      id = R.id.regions_progress;
      LinearProgressIndicator regionsProgress = ViewBindings.findChildViewById(rootView, id);
      if (regionsProgress == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws ClassCastException instead of
      // the missing-view error.
      return new DownloadMapsBinding((FrameLayout) rootView, downloadList, downloadMapsFragment,
          binding_regionsEmptyList, regionsProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
