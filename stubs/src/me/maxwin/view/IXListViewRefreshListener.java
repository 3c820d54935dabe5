// Stand-in for the XListView library (not served): the pull-down listener.
package me.maxwin.view;

public interface IXListViewRefreshListener {
	void onRefresh();
}
