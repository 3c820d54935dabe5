/*
 * Shows a contact list sorted by the first letter of each user id's pinyin, with a side letter bar
 * that jumps to the first row of a letter. Each onResume reloads users from UserDao.getAllList(),
 * rebuilds datas through filledData and sets a new ContactAdapter on contract_lv. The adapter is
 * given mHandler, and a LOAD_CONTRACT_INFO message sent to it opens FriendsInfoActivity for the
 * chosen user. Two search entries open AddFriendsActivity, or SearchFriendsActivity once
 * StaticString.isLogin is true.
 */
package com.talmeria.main.zmit2.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.chat.adapter.ContactAdapter;
import com.talmeria.main.zmit2.chat.common.PinyinComparatorUser;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.sortListview.CharacterParser;
import com.talmeria.main.zmit2.sortListview.SideBar;
import com.talmeria.main.zmit2.friends.AddFriendsActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.SearchFriendsActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContractFragment extends Fragment {
    protected static final String TAG = "ContractFragment";
    /**
     * Message code handled by mHandler; the sender must put an ArrayList<User> in obj and the row
     * index in arg1.
     */
    protected static final int LOAD_CONTRACT_INFO = 10;
    private CharacterParser characterParser;
    private LogicProxy lc;
    private TextView dialog;
    private SideBar sideBar;
    private TextView no_find;
    private ListView find_contract;
    public ListView contract_lv;
    private SharedPreferences SP;
    /**
     * Rows currently shown, already filtered and sorted; filledData clears and refills this list,
     * and the side bar listener reads its size.
     */
    private ArrayList<User> datas;
    private ContactAdapter contactAdapter;
    private LinearLayout ll_search;
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lc = new LogicProxy();
        // Created in onCreate, before any view exists, so the side bar listener's size check never
        // sees null.
        datas = new ArrayList<User>();
        // username stays null when no login has been stored.
        SP = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        username = SP.getString("username", null);// 登陆用户名
        Log.e("---TAG---", "username-----" + username);

    }

    private String myUserType = "get_me_follow";// 我的关注列表
    private User mUser = null;
    private ArrayList<User> userList = new ArrayList<User>();
    private ArrayList<User> myUserList = new ArrayList<User>();
    private TextView tv_search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contract, null);
        contract_lv = (ListView) v.findViewById(R.id.contract_list);
        no_find = (TextView) v.findViewById(R.id.not_find_contract);
        find_contract = (ListView) v.findViewById(R.id.find_contract);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        tv_search = (TextView) v.findViewById(R.id.tv_search);
        // 查找用户: users across the forum, to add as friends.
        tv_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddFriendsActivity.class));
            }
        });
        ll_search = (LinearLayout) v.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact search only opens for a logged-in user; otherwise a short toast asks
                // the user to log in first.
                if (!StaticString.isLogin) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent i = new Intent();
                    i.setClass(getActivity(), SearchFriendsActivity.class);
                    i.putExtra("flag", 2);
                    startActivity(i);
                }
            }
        });
        sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        dialog = (TextView) v.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Before the first onResume, contactAdapter is still null and datas is empty, so
                // this check keeps the adapter from being used too early.
                if (datas.size() != 0) {
                    // 该字母首次出现的位置
                    int position = contactAdapter.getPositionForSection(s
                            .charAt(0));
                    // A result of -1 leaves the list where it is instead of scrolling.
                    if (position != -1) {
                        contract_lv.setSelection(position);
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取朋友列表
        filledData(UserDao.getAllList());
    }

    /**
     * 为ListView填充数据
     *
     * @param date
     */
    @SuppressWarnings("static-access")
    private void filledData(List<User> date) {
        // 首先清空集合
        if (datas.size() > 0) {
            // The same datas list is refilled rather than replaced, so the side bar listener keeps
            // reading the current rows.
            datas.clear();
        }
        for (int i = 0; i < date.size(); i++) {
            // Each row is a new User that carries only the id, sort letter and head image url of
            // its source.
            User user = new User();
            user.setUser_id(date.get(i).getUser_id());
            // 汉字转换成拼音
            String sortString = characterParser
                    .getSelling(date.get(i).getUser_id()).substring(0, 1)
                    .toUpperCase();
            // Only a Latin letter becomes a section; for example a pinyin starting with "w" gives
            // "W", while a digit such as "1" fails the pattern and is filed under "#".
            if (sortString.matches("[A-Z]")) {
                // 正则表达式，判断首字母是否是英文字母
                user.setSortLetters(sortString.toUpperCase());
            } else {
                user.setSortLetters("#");
            }
            // Ids "-1" to "-4" are left out of the contacts; TalkFragment passes these same ids to
            // ChatUserListDao.updateUnreadCount for its notice rows.
            if (!date.get(i).getUser_id().equals("-4")
                    && !date.get(i).getUser_id().equals("-3")
                    && !date.get(i).getUser_id().equals("-2")
                    && !date.get(i).getUser_id().equals("-1")) {
                user.setUser_id(date.get(i).getUser_id());
                user.setHeadImgUrl(date.get(i).getHeadImgUrl());
                datas.add(user);
            }

        }
        // 根据a-z进行排序源数据
        Collections.sort(datas, pinyinComparatorUser);
        // A new adapter is built on each fill and given mHandler, which lets taps on its rows post
        // LOAD_CONTRACT_INFO back here.
        contactAdapter = new ContactAdapter(getActivity(), datas, mHandler);
        contract_lv.setAdapter(contactAdapter);
    }

    /**
     * Instance field initializers run at construction, so this comparator is ready before the
     * first filledData call even though it is declared below.
     */
    private PinyinComparatorUser pinyinComparatorUser = new PinyinComparatorUser();

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_CONTRACT_INFO:

                // Unchecked cast: obj must hold an ArrayList<User>, or a ClassCastException is
                // thrown here.
                ArrayList<User> clubContentSuccess = (ArrayList<User>) msg.obj;
                toFriendsInfo(clubContentSuccess, msg.arg1);

                break;
            default:
                break;
            }

        }

    };

    private void toFriendsInfo(ArrayList<User> user, int position) {
        // position must be a valid index in the passed list; the user id is then sent under the
        // extra key "userName".
        User userinfo = user.get(position);
        String userId = userinfo.getUser_id();
        Intent i = new Intent();
        i.putExtra("userName", userId);
        i.setClass(getActivity(), FriendsInfoActivity.class);
        startActivity(i);
    }
}
