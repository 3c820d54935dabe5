// Stand-in for the XListView library (not served): the load-more listener.
package me.maxwin.view;

public interface IXListViewLoadMore {
	void onLoadMore();
}
