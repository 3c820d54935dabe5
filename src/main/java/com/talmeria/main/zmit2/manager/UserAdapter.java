/*
 * Binds a list of MyFriend entries to rows of a list view, inflating a friend item layout once per
 * new row and keeping its child views in a holder stored as the row's tag, so recycled rows skip
 * the view lookups. Each bind loads the friend's icon through ImageDownloader, or sets a default
 * drawable when the icon URL is empty, and fills in the user ID and online text. A click opens
 * FriendsInfoActivity for that friend, and a long click posts a message with what 4 and the row
 * position to the Handler given at construction, so the owner of that Handler decides what
 * happens.
 */
package com.talmeria.main.zmit2.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader = null;
	/**
	 * Backing list; getCount, getItem and getView all index into it by position.
	 */
	private ArrayList<MyFriend> listview;
	private Activity context;
	private Handler mhandler;

	public UserAdapter(Activity atc, ArrayList<MyFriend> list,Handler mhandler) {
		this.context = atc;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageDownloader = new ImageDownloader(context);

		listview = list;
		// The list is dereferenced here, so a null list fails at construction.
		Log.e("", "usreadapter " + listview.size());
		this.mhandler = mhandler;
	}

	// 批量更新数据
	public void setlist(ArrayList<MyFriend> list) {
		// Only the reference is replaced, so the caller must call notifyDataSetChanged before the
		// list view redraws from the new data.
		listview = list;
	}

	@Override
	public int getCount() {
		return listview.size();
	}

	@Override
	public Object getItem(int position) {
		return listview.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list order changes.
		return position;
	}

	/**
	 * Reassigned on every getView call; the listeners below capture position rather than this
	 * field.
	 */
	private viewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means a new row must be inflated; otherwise the row is recycled and
		// its holder is read back from the tag.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(
					R.layout.zmit_layout_my_friend_item, null);
			holder.userIcon = (CircleImageView2) convertView
					.findViewById(R.id.mit_my_friend_icon);
			holder.userID = (TextView) convertView
					.findViewById(R.id.mit_my_friend_name);
			holder.isOnline = (TextView) convertView
					.findViewById(R.id.mit_my_friend_is_online);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.mit_userinfo);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		MyFriend friend = listview.get(position);
		
		// An empty URL still sets the default image explicitly, so a recycled row never keeps the
		// previous friend's icon.
		if(friend.getIconURL().length()>0){
			mImageDownloader.download(friend.getIconURL(), holder.userIcon,
					R.drawable.user_iamge);
		}else{
			holder.userIcon.setImageResource(R.drawable.user_iamge);
		}
		
		// Listeners are set again on every bind so a recycled row acts on its new position.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FriendsInfoActivity.class);
				// The list is read at click time, so after setlist the click uses whatever entry
				// is now at this position.
				intent.putExtra("userName", listview.get(position).getUserID());
				StaticString.myStartActivity(intent, context, false);
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Message message = new Message();
				message.what = 4;
				message.obj = position;
				mhandler.sendMessage(message);

				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		holder.userID.setText(listview.get(position).getUserID());
		holder.isOnline.setText(listview.get(position).getIsOnline());
		return convertView;
	}

	private static class viewHolder {
		public TextView userID;
		public TextView isOnline;
		public LinearLayout item;
		public CircleImageView2 userIcon;

	}
}
