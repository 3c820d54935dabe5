/*
 * Shown when no user is logged in: its only action, a tap on the text view, opens LoginActivity so
 * the user can sign in.
 */
package com.talmeria.main.zmit2.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.model.StaticString;

public class NotLoginFragment extends Fragment {
	private TextView tvNotLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_not_login, null);
		tvNotLogin = (TextView) v.findViewById(R.id.tv_not_login);
		tvNotLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// LoginActivity is started on top of the host activity; this fragment is neither
				// replaced nor removed here.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (StaticString.isLogin) {
			
		}
	}
}
