/*
 * Builds a plain ListView of the logged-in user's collected threads and lets
 * SimpleListActivity.fill load them on a worker thread; each row shows the thread's title and
 * board name, and a tap opens the thread through SimpleListActivity.threadIntent.
 */
package com.talmeria.main.zmit2.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.SimpleListActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

/** The threads the logged-in user collected; a row opens the thread. */
public class ZmitMycollectionTaolunFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// With null for the empty view, fill skips the empty-state toggle; a failed request still
		// shows as a toast.
		SimpleListActivity.fill(list, null, new SimpleListActivity.Rows() {
			@Override
			public JSONObject request() throws WSError {
				return new LogicProxy().getConllectionData("1002", StaticString.appData.getUserName(), "1", "0", "50");
			}

			@Override
			public void bind(View row, JSONObject thread) {
				SimpleListActivity.show(row, R.id.item_title, thread.optString("title"));
				SimpleListActivity.show(row, R.id.item_detail, thread.optString("BoardsName"));
			}

			@Override
			public void open(JSONObject thread) {
				startActivity(SimpleListActivity.threadIntent(getActivity(), thread));
			}
		}, null);
		return list;
	}
}
