/*
 * A route editor widget that keeps an ordered list of node rows with one add-node button among
 * them, plus overlaid swap buttons between neighbouring rows. Clicks on the add, remove, swap and
 * name buttons all go through one shared listener, which changes the row order and then reports
 * start, end and selection changes to an optional RouteNodeStateListener. A one-line "from start
 * to finish" name view can replace the list, or a fixed track name can be shown with the name
 * button disabled. Expanding the action view starts an editing session and collapsing it clears
 * the route, unless the add button was just clicked. The rows and visible state can be saved to a
 * Bundle and rebuilt from it, and the stops can be turned into a coordinate string.
 */
package pl.meltadex.app.routes;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.appcompat.view.CollapsibleActionView;
import app.tracking.Analytics;
import app.binding.RouteBinding;
import app.core.Logger;
import app.analytics.AnalyticsEvent;
import app.permission.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Node;

/**
 * The add button is kept as a child of routeNodes, so node counts and positions are always worked
 * out by skipping it. Swap button i always sits between rows i and i+1 of that list.
 */
public class RouteView extends LinearLayoutCompat implements CollapsibleActionView {

	/**
	 * Every call on the listener is guarded by a null check, either at the call site or by the
	 * caller, as with updateNeighbourStates.
	 */
	public interface RouteNodeStateListener {

		/**
		 * Updates selected state of given node view.
		 * Called while clearing the route, showing a track name and removing a node from the route.
		 * @param view Node view to update.
		 * @param isSelected New state of the view.
		 */
		void onNodeSelectionChanged(View view, boolean isSelected);
		
		/**
		 * Updates start and end state of given node view.
		 * @param view View to update.
		 * @param isStart Is given node start node.
		 * @param isEnd Is given node end node.
		 */
		void onNodePositionChanged(View view, boolean isStart, boolean isEnd);
		
		/**
		 * Called after a node has been added to the route.
		 * @param view View of the added node.
		 * @param node Added node.
		 * @param isStart Is given node start node.
		 * @param isEnd Is given node end node.
		 */
		void onNodeAdded(View view, Node node, boolean isStart, boolean isEnd);

		/**
		 * Called after all nodes have been removed from the route.
		 */
		void onRouteReset();
		
		/**
		 * Called after the route has changed.
		 */
		void onRouteChanged();
	}

	public final RouteBinding binding;
	public final LayoutInflater inflater;
	/**
	 * True while an editing session is running. onActionViewExpanded sets it and
	 * onActionViewCollapsed clears it, which keeps a second expand from wiping the route.
	 */
	public boolean active = false;
	/**
	 * Set by an add-button click so that the next collapse keeps the route. The collapse then
	 * clears it, so it lasts for one collapse only.
	 */
	public boolean preservedActive = false;
	/**
	 * Set when rows change or the wrapper height changes. The next onLayout scrolls the list to
	 * the bottom and clears it.
	 */
	public boolean pendingScroll = false;
	public RouteNodeStateListener stateChangeListener;
	public int maximumHeight;
	/**
	 * Receives clicks on the add button and the name button after this view has handled them
	 * itself.
	 */
	public OnClickListener routeViewClickListener;

	/**
	 * Shared by the add button, the name button, every swap button and every remove button, and
	 * picks the action by view id. A remove button's tag is its row view, and a swap button's tag
	 * is its own index in swapButtons.
	 */
	public final OnClickListener nodeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.route_add_node_button) {
				preservedActive = true;
				if (routeViewClickListener != null) {
					routeViewClickListener.onClick(binding.addNodeButton);
				}
				Analytics.getInstance(getContext()).track(AnalyticsEvent.CLICK_ROUTE_ADD_BUTTON);
			} else if (id == R.id.route_node_remove_button) {
				removeRouteNode((View) v.getTag());
				Analytics.getInstance(getContext()).track(AnalyticsEvent.CLICK_ROUTE_REMOVE_BUTTON);
			} else if (id == R.id.swap_button) {
				// Moving the child at fromPosition one step down swaps it with the next row. For
				// example, [A, B, +] with tag 0 becomes [B, A, +], and tag 1 on [A, B, +] gives
				// [A, +, B], which moves only the add button.
				int fromPosition = (Integer) v.getTag();
				View view = binding.routeNodes.getChildAt(fromPosition);
				binding.routeNodes.removeViewAt(fromPosition);
				binding.routeNodes.addView(view, fromPosition + 1);
				updateAddButton();

				if (stateChangeListener != null) {
					View firstNode = getFirstRouteNodeView();
					View lastNode = getLastRouteNodeView();
					View viewAfter = binding.routeNodes.getChildAt(fromPosition);
					// When one of the two swapped rows is the add button, the order of the stops
					// does not change. In that case only the node row is restyled and
					// onRouteChanged is skipped.
					boolean isMovingToAddButton = viewAfter == binding.addNodeButton;
					if (viewAfter != binding.addNodeButton) {
						stateChangeListener.onNodePositionChanged(viewAfter, viewAfter == firstNode, viewAfter == lastNode);
					}
					View viewBefore = binding.routeNodes.getChildAt(fromPosition + 1);
					isMovingToAddButton = isMovingToAddButton || viewBefore == binding.addNodeButton;
					if (viewBefore != binding.addNodeButton) {
						stateChangeListener.onNodePositionChanged(viewBefore, viewBefore == firstNode, viewBefore == lastNode);
					}
					if (!isMovingToAddButton) {
						stateChangeListener.onRouteChanged();
					}
				}

				Analytics.getInstance(getContext()).track(AnalyticsEvent.CLICK_ROUTE_SWAP_BUTTON);
			} else if (id == R.id.route_name_button) {
				showNameEditor();
				if (routeViewClickListener != null) {
					routeViewClickListener.onClick(binding.routeNameButton);
				}
				Analytics.getInstance(getContext()).track(AnalyticsEvent.CLICK_ROUTE_NAME_BUTTON);
			}
		}
	};

	public RouteView(Context context) {
		this(context, null);
	}

	public RouteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RouteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflater = LayoutInflater.from(context);
		// The binding is attached to this view, and its routeNodes list is expected to already
		// hold addNodeButton, which every later index calculation relies on.
		binding = RouteBinding.inflate(inflater, this, true);

		binding.routeToolbar.inflateMenu(R.menu.routes_toolbar);
		binding.addNodeButton.setOnClickListener(nodeClickListener);
		binding.routeNameButton.setOnClickListener(nodeClickListener);
	}

	private View getFirstRouteNodeView() {
		return findNextNode(0);
	}

	/**
	 * Returns null when no node rows exist, because the scan from the end then finds only the add
	 * button.
	 */
	private View getLastRouteNodeView() {
		return findPreviousNode(binding.routeNodes.getChildCount() - 1);
	}

	/**
	 * Deselects each node, leaves only the add button, and drops every swap button, so the route
	 * is back to the empty state that insertNode expects.
	 */
	public void clearRoute() {
		if (stateChangeListener != null) {
			for (int i = 0; i < binding.routeNodes.getChildCount(); i++) {
				View view = binding.routeNodes.getChildAt(i);
				if (view != binding.addNodeButton) {
					stateChangeListener.onNodeSelectionChanged(view, false);
				}
			}
		}
		binding.routeNodes.removeAllViews();
		binding.routeNodes.addView(binding.addNodeButton);
		binding.swapButtons.removeAllViews();
		// Called only when a listener is set, like the loop above.
		if (stateChangeListener != null) {
			stateChangeListener.onRouteReset();
		}
	}

	public final void removeRouteNode(View view) {
		// Start and end are read before removal, because once the row is gone from the list these
		// comparisons can no longer be made.
		boolean wasStart = view == getFirstRouteNodeView();
		boolean wasEnd = view == getLastRouteNodeView();

		binding.routeNodes.removeView(view);

		if (binding.swapButtons.getChildCount() > 0) {
			// Swap buttons are positional and tagged 0..n-1, so dropping the last one keeps the
			// tags contiguous and leaves one button per remaining gap.
			binding.swapButtons.removeViewAt(binding.swapButtons.getChildCount() - 1);
		}
		updateAddButton();

		if (stateChangeListener != null) {
			stateChangeListener.onNodeSelectionChanged(view, false);
			// The removed view is no longer a child here. updateNeighbourStates then looks it up
			// as index -1, which resolves to the new first node (or the new last node) and
			// restyles it.
			updateNeighbourStates(view, wasStart, wasEnd);
			stateChangeListener.onRouteChanged();
		}
	}

	public void restoreInstanceState(Bundle savedState) {
		// Keys must match those written by getInstanceState. Nodes are inserted unchecked, so
		// saved adjacent duplicates are restored as they were.
		ArrayList<Node> nodes = savedState.getParcelableArrayList("state:route_nodes");
		if (nodes != null) {
			for (Node node : nodes) {
				insertNode(node, false);
			}
		}
		// insertNode always leaves the add button last, so it is moved back to the saved index
		// afterwards, for example index 1 in [A, +, B].
		binding.routeNodes.removeView(binding.addNodeButton);
		binding.routeNodes.addView(binding.addNodeButton, savedState.getInt("state:add_node_button_position"));
		updateAddButton();
		// An enabled name button means the "from-to" text is rebuilt from the nodes. A disabled
		// one means a track name was shown, and it is restored as plain text through setTrackName.
		if (savedState.getBoolean("state:is_route_name_visible")) {
			if (savedState.getBoolean("state:is_route_name_enabled")) {
				showRouteName();
			} else {
				String name = savedState.getString("state:route_name");
				Spannable spannable = new SpannableString(name);
				setTrackName(spannable);
			}
		}
		active = savedState.getBoolean("state:is_active");
		preservedActive = savedState.getBoolean("state:is_preserved_active");
	}

	public void showRouteName() {
		binding.routeNodesWrapper.setVisibility(GONE);
		binding.routeNameWrapper.setVisibility(VISIBLE);
		updateRouteNameText();
	}

	public void showNameEditor() {
		binding.routeNameWrapper.setVisibility(GONE);
		binding.routeNodesWrapper.setVisibility(VISIBLE);
	}

	public final void updateAddButton() {
		// The label follows the button's place. With no nodes it asks for a start, at the end it
		// asks for the next node, and anywhere in the middle it asks for a node to insert there.
		int position = binding.routeNodes.indexOfChild(binding.addNodeButton);

		if (binding.routeNodes.getChildCount() == 1) {
			binding.addNodeButton.setText(R.string.select_start_node);
		} else if (position == binding.routeNodes.getChildCount() - 1) {
			binding.addNodeButton.setText(R.string.select_next_node);
		} else {
			binding.addNodeButton.setText(R.string.select_node);
		}

		// Swap buttons are shown once at least one node exists, because there is then at least one
		// gap between rows.
		binding.swapButtons.setVisibility(binding.routeNodes.getChildCount() > 1 ? VISIBLE : GONE);
	}

	public final void updateRouteNameText() {
		if (getRouteNodesCount() > 0) {
			String start = ((TextView) getFirstRouteNodeView().findViewById(R.id.route_node_name)).getText().toString();
			String finish = ((TextView) getLastRouteNodeView().findViewById(R.id.route_node_name)).getText().toString();
			String name = String.format(getContext().getResources().getString(R.string.route_from_to), start, finish);
			// Assumes the formatted text begins with the start name and ends with the finish name.
			// For example, with a 5-character start, a 4-character finish and a 20-character
			// result, characters 5 to 15 get the dimmed colour.
			Spannable spannable = new SpannableString(name);
			// Dims the text between the start and finish node names
			spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.ts_black54)),
					start.length(), name.length() - finish.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			binding.routeNameButton.setText(spannable);
		}
	}

	public Bundle getInstanceState() {
		Bundle state = new Bundle();
		ArrayList<Node> nodes = new ArrayList<>();
		// Nodes are read from row tags in display order, with the add button skipped. Its own
		// index is saved separately so that restore can put it back.
		for (int i = 0; i < binding.routeNodes.getChildCount(); i++) {
			View view = binding.routeNodes.getChildAt(i);
			if (view != binding.addNodeButton) {
				nodes.add((Node) view.getTag());
			}
		}
		state.putParcelableArrayList("state:route_nodes", nodes);
		state.putInt("state:add_node_button_position", binding.routeNodes.indexOfChild(binding.addNodeButton));
		state.putString("state:route_name", binding.routeNameButton.getText().toString());
		state.putBoolean("state:is_route_name_visible", isRouteNameVisible());
		// The enabled flag tells a generated route name apart from a track name set by
		// setTrackName, which disables the button.
		state.putBoolean("state:is_route_name_enabled", binding.routeNameButton.isEnabled());
		state.putBoolean("state:is_active", active);
		state.putBoolean("state:is_preserved_active", preservedActive);
		return state;
	}

	public int getRouteNodesCount() {
		// The one child that is not a node is the add button.
		return binding.routeNodes.getChildCount() - 1;
	}

	public String getRoutePath() {
		// Only the add button is present, so there is no route.
		if (binding.routeNodes.getChildCount() == 1) {
			return null;
		}
		View view = getFirstRouteNodeView();
		Node first = (Node) view.getTag();
		Node next;
		// Each node is compared with the previous one, skipping the add button. Two equal
		// neighbours show a toast and yield null, so [A, +, A] is rejected just like [A, A, +].
		for (int i = binding.routeNodes.indexOfChild(view) + 1; i < binding.routeNodes.getChildCount(); i++) {
			view = binding.routeNodes.getChildAt(i);
			if (view != binding.addNodeButton) {
				next = (Node) view.getTag();
				if (first.equals(next)) {
					Toast.makeText(getContext(), R.string.route_error_adjacent_nodes, Toast.LENGTH_SHORT).show();
					return null;
				} else {
					first = next;
				}
			}
		}
		List<String> coordinates = new ArrayList<>();
		// Each stop becomes a latitude,longitude pair, and the pairs are joined with ";". Two
		// nodes give "lat1,lng1;lat2,lng2", while a single node gives one pair.
		for (int i = 0; i < binding.routeNodes.getChildCount(); i++) {
			view = binding.routeNodes.getChildAt(i);
			if (view != binding.addNodeButton) {
				next = (Node) view.getTag();
				coordinates.add(FormatUtils.formatLatLngSeparated(next.getLatitude(), next.getLongitude(), ","));
			}
		}
		return TextUtils.join(";", coordinates);
	}

	public Toolbar getRouteToolbar() {
		return binding.routeToolbar;
	}

	@Override
	public void onActionViewCollapsed() {
		// A collapse caused by the add-button click keeps the route and the active session. Any
		// other collapse resets the view, re-enables the name button and ends the session.
		if (!preservedActive) {
			Logger.info("@@@@@@@@@@@@@@@@@@@ ROUTE SEARCH END @@@@@@@@@@@@@@@@@@@@@@");
			clearRoute();
			binding.routeNameButton.setEnabled(true);
			binding.routeToolbar.setVisibility(VISIBLE);
			showNameEditor();
			// Drops any height cap set by onMeasure, so the next session starts with a wrapping
			// list.
			binding.routeNodesWrapper.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			if (stateChangeListener != null) {
				stateChangeListener.onRouteChanged();
			}
			active = false;
		}
		preservedActive = false;
	}

	@Override
	public void onActionViewExpanded() {
		// Re-expanding after a preserved collapse keeps the existing nodes, because active is
		// still true.
		if (!active) {
			Logger.info("@@@@@@@@@@@@@@@@@@@ ROUTE SEARCH START @@@@@@@@@@@@@@@@@@@@@@");
			clearRoute();
			showNameEditor();
			updateAddButton();
			active = true;
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Places each swap button between two consecutive route rows
		int size = (int) getResources().getDimension(R.dimen.button_size_map) / 2;
		for (int i = 0; i < binding.swapButtons.getChildCount(); i++) {
			// There are as many swap buttons as nodes, so with the add button in the list, row i+1
			// always exists for each button.
			View view = binding.routeNodes.getChildAt(i + 1);
			int top = view.getTop() - size;
			binding.swapButtons.getChildAt(i).setTop(top);
		}

		if (pendingScroll) {
			// Scrolling by the full list height shows the bottom of the list, where new rows and
			// the add button usually end up.
			binding.routeNodesWrapper.scrollTo(0, binding.routeNodes.getHeight());
			pendingScroll = false;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Limits the node list to the maximum height, wraps it otherwise
		if (binding.routeNodes.getChildCount() > 1 && binding.routeNodes.getMeasuredHeight() > maximumHeight) {
			// The layout params are only changed, and the view only re-measured, when the height
			// really differs. This stops every measure pass from measuring twice and scheduling a
			// scroll.
			if (binding.routeNodesWrapper.getLayoutParams().height != maximumHeight) {
				binding.routeNodesWrapper.getLayoutParams().height = maximumHeight;
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				pendingScroll = true;
			}
		} else if (binding.routeNodes.getMeasuredHeight() <= maximumHeight) {
			if (binding.routeNodesWrapper.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				binding.routeNodesWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				pendingScroll = true;
			}
		}
	}

	public void addNode(Node node) {
		insertNode(node, true);
	}

	public final void insertNode(Node node, boolean isChecked) {
		// findNodeBefore(addNodeButton) gives the node right before the insertion point, or null
		// when the add button is first. A checked insert of that same node is refused.
		View view = findNodeBefore(binding.addNodeButton);
		if (isChecked && view != null && node.equals(view.getTag())) {
			Toast.makeText(getContext(), R.string.route_error_choose_different_node, Toast.LENGTH_SHORT).show();
			return;
		}
		// The add button is a child here, so this count is at least one and each insert adds one
		// swap button. Its tag is its index, as read back by the swap click.
		if (binding.routeNodes.getChildCount() > 0) {
			view = inflater.inflate(R.layout.view_route_swap_button, binding.swapButtons, false);
			View button = view.findViewById(R.id.swap_button);
			button.setTag(binding.swapButtons.getChildCount());
			button.setOnClickListener(nodeClickListener);
			binding.swapButtons.addView(view);
		}

		view = inflater.inflate(R.layout.view_route_node, binding.routeNodes, false);
		view.setTag(node);
		ImageButton button = view.findViewById(R.id.route_node_remove_button);
		button.setOnClickListener(nodeClickListener);
		// The remove button carries its row so that removeRouteNode gets the row directly.
		button.setTag(view);
		TextView nameView = view.findViewById(R.id.route_node_name);
		nameView.setText(node.getRouteNodeName());
		// The new row takes the add button's place and the add button goes back to the end. For
		// example, [A, +, B] plus C gives [A, C, B, +].
		binding.routeNodes.addView(view, binding.routeNodes.indexOfChild(binding.addNodeButton));
		binding.routeNodes.removeView(binding.addNodeButton);
		binding.routeNodes.addView(binding.addNodeButton);
		updateRouteNameText();
		updateAddButton();

		if (stateChangeListener != null) {
			View firstNode = getFirstRouteNodeView();
			View lastNode = getLastRouteNodeView();
			stateChangeListener.onNodeAdded(view, node, view == firstNode, view == lastNode);
			updateNeighbourStates(view, view == firstNode, view == lastNode);
			stateChangeListener.onRouteChanged();
		}

		pendingScroll = true;
	}

	public void addNodeUnchecked(Node node) {
		insertNode(node, false);
	}

	public final void updateNeighbourStates(View view, boolean wasStart, boolean wasEnd) {
		// The caller must ensure stateChangeListener is non-null. Only one neighbour is restyled,
		// the one after a start or the one before an end. A view that is not in the list resolves
		// to the first or last node through the -1 index.
		if (wasStart && binding.routeNodes.getChildCount() > 1) {
			view = findNodeAfter(view);
			if (view != null) {
				View firstNode = getFirstRouteNodeView();
				View lastNode = getLastRouteNodeView();
				stateChangeListener.onNodePositionChanged(view, view == firstNode, view == lastNode);
			}
		} else if (wasEnd && binding.routeNodes.getChildCount() > 1) {
			view = findNodeBefore(view);
			if (view != null) {
				View firstNode = getFirstRouteNodeView();
				View lastNode = getLastRouteNodeView();
				stateChangeListener.onNodePositionChanged(view, view == firstNode, view == lastNode);
			}
		}
	}

	public void setMaximumHeight(int maximumHeight) {
		this.maximumHeight = maximumHeight;
	}

	public void setOnRouteNodeStateChangeListener(RouteNodeStateListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void setOnRouteViewClickListener(OnClickListener routeViewClickListener) {
		this.routeViewClickListener = routeViewClickListener;
	}

	/**
	 * Shows a fixed track name in place of the node list. It deselects every node, hides the
	 * toolbar and disables the name button; isTrackNameShown reports this state.
	 */
	public void setTrackName(Spannable name) {
		if (stateChangeListener != null) {
			for (int i = 0; i < binding.routeNodes.getChildCount(); i++) {
				View view = binding.routeNodes.getChildAt(i);
				if (view != binding.addNodeButton) {
					stateChangeListener.onNodeSelectionChanged(view, false);
				}
			}
		}
		binding.routeNodesWrapper.setVisibility(GONE);
		binding.routeNameWrapper.setVisibility(VISIBLE);
		binding.routeToolbar.setVisibility(GONE);
		binding.routeNameButton.setText(name);
		binding.routeNameButton.setEnabled(false);
		binding.routeNameButton.setTextColor(ContextCompat.getColor(getContext(), R.color.ts_black));
	}

	/**
	 * Scans backwards from index inclusive and skips the add button. It returns null when no node
	 * is found, including when index is negative.
	 */
	public final View findPreviousNode(int index) {
		while (index >= 0) {
			View view = binding.routeNodes.getChildAt(index);
			if (view != binding.addNodeButton) {
				return view;
			}
			index--;
		}
		return null;
	}

	public final View findNextNode(int index) {
		while (index < binding.routeNodes.getChildCount()) {
			View view = binding.routeNodes.getChildAt(index);
			if (view != binding.addNodeButton) {
				return view;
			}
			index++;
		}
		return null;
	}

	public final View findNodeAfter(View view) {
		int index = binding.routeNodes.indexOfChild(view);
		return findNextNode(index + 1);
	}

	/**
	 * A view that is not a child, index -1, is treated as past the end, so the last node in the
	 * list is returned.
	 */
	public final View findNodeBefore(View view) {
		int index = binding.routeNodes.indexOfChild(view);
		if (index == -1) {
			index = binding.routeNodes.getChildCount();
		}
		return findPreviousNode(index - 1);
	}

	public boolean isActive() {
		return active;
	}

	public boolean isRouteNameVisible() {
		return binding.routeNameWrapper.getVisibility() == VISIBLE;
	}

	public boolean isTrackNameShown() {
		// Only setTrackName disables the name button, so a visible name with a disabled button
		// means a track name is shown.
		return binding.routeNameWrapper.getVisibility() == VISIBLE && !binding.routeNameButton.isEnabled();
	}
}
