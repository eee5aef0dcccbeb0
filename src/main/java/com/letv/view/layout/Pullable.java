package com.letv.view.layout;

/**
 * A view inside a {@link PullToRefreshLayout} that says when it may be pulled: down only when its
 * top is showing, up only when its end is showing and it has more to load.
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
