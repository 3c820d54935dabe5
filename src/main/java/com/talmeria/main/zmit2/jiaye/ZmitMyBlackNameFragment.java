/*
 * Lists the logged-in user's blacklist in a plain ListView by handing a request built on
 * StaticString.user_name to SimpleListActivity.userRows, which shows each user's id and nickname
 * and opens the profile on a tap.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.SimpleListActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

/** The users on the logged-in user's blacklist; a row opens the user's profile. */
public class ZmitMyBlackNameFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// fill runs send() on a worker thread; with a null empty view, no empty-state text is
		// toggled.
		SimpleListActivity.fill(list, null, SimpleListActivity.userRows(getActivity(), new SimpleListActivity.Request() {
			@Override
			public JSONObject send() throws WSError {
				return new LogicProxy().requestBlackList(StaticString.user_name);
			}
		}), null);
		return list;
	}
}
