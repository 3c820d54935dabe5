/*
 * Presents a searchable country list with dialing codes, grouped by first letter, and returns the
 * chosen entry to the caller. Entries from R.array.country are split into name and code, then
 * tagged by filledData with a sort letter from characterParser. They are sorted with
 * pinyinComparator and shown through SortAdapter. Typing filters the rows, touching a SideBar
 * letter jumps to that section, and scrolling keeps a pinned header with the current letter that
 * the next section pushes up. Tapping a row sends back name and zone with result code 1 and
 * finishes.
 */
package com.talmeria.main.zmit2.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.CountryBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.CharacterParser;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.main.zmit2.sortListview.PinyinComparatorCountry;
import com.talmeria.main.zmit2.sortListview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCountryActivity extends MBaseActivity implements SectionIndexer {

	private View view1;
	private View view;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	/**
	 * Parsed entries in resource order, before sort letters are assigned.
	 */
	private ArrayList<CountryBean> SourceDateList = new ArrayList<CountryBean>();
	private PinyinComparatorCountry pinyinComparator;
	/**
	 * The sorted full list; filtering starts from it, and the section lookups below always index
	 * it.
	 */
	private ArrayList<CountryBean> dateList = new ArrayList<CountryBean>();
	private ArrayList<CountryBean> city = new ArrayList<CountryBean>();
	private SortAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Starts at -1 so the first onScroll always sets the header text.
	 */
	private int lastFirstVisibleItem = -1;
	private TextView title;
	private TextView tvNofriends;
	private LinearLayout titleLayout;
	private LinearLayout backLinear;
	private TextView titleTextView;
	private TextView addressTv;
	private ListView sortListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorCountry();
		initViews();
	}

	private void initViews() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.select_country);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(this,
				whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title_layout_catalog);
		tvNofriends = (TextView) findViewById(R.id.title_layout_no_friends);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 每项格式为 "名称|区号"
		String[] arr = getResources().getStringArray(R.array.country);
		for (String s : arr) {
			CountryBean bean = new CountryBean();
			// Each entry must contain '|'. The name is the text before the first '|' and the id is
			// everything after it.
			int index = s.indexOf("|");
			bean.setName(s.substring(0, index));
			bean.setId(s.substring(index + 1, s.length()));
			SourceDateList.add(bean);
		}
		dateList.addAll(filledData(SourceDateList));
		for (int i = 0; i < dateList.size(); i++) {
			Log.e("country", "name:" + dateList.get(i).getName()
					+ "id:" + dateList.get(i).getId());

		}
		Collections.sort(dateList, pinyinComparator);

		// The adapter is null on this first call, so it is created here; later refreshes go
		// through updateListView.
		if (adapter == null) {
			adapter = new SortAdapter(this, dateList);
			sortListView.setAdapter(adapter);
		} else {
			adapter.updateListView(dateList);
		}

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the adapter, which holds the filtered list, so the position matches
				// the row the user tapped.
				String name = ((CountryBean) adapter.getItem(position)).getName();
				String zone = ((CountryBean) adapter.getItem(position)).getId();
				Intent intent = getIntent();
				intent.putExtra("name", name);
				intent.putExtra("zone", zone);
				// Reuses the launching intent to carry the extras back.
				setResult(1, intent);
				finish();
			}

		});

		// 根据输入框输入值的改变来过滤搜索		
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The pinned letter header is hidden while a filter is typed.
				titleLayout.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 设置右侧SideBar触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A letter with no rows gives -1, and the list is left where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		// 为ListView设置滚动监听
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Sections are character codes of sort letters, for example 'A' is 65.
				int section = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				// Gives the first row of the next row's section. It equals firstVisibleItem + 1
				// only when the next row starts a new letter.
				int nextSecPosition = getPositionForSection(+nextSection);
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(dateList.get(
							getPositionForSection(section)).getSortLetters());
				}
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						// Example: with a 40-pixel header and a top-row bottom of 25, topMargin
						// becomes -15, so the next section pushes the header up 15 pixels.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// Restores the header once the top row is tall enough again, writing
							// layout params only when they changed.
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}

		});

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private ArrayList<CountryBean> filledData(ArrayList<CountryBean> date) {
		// Each entry is copied with its name, id and a sort letter. That letter is the uppercased
		// first character of getSelling's spelling, or "#" when it is not A–Z.
		ArrayList<CountryBean> mSortList = new ArrayList<CountryBean>();
		ArrayList<CountryBean> mSortList1 = new ArrayList<CountryBean>();
		for (int i = 0; i < date.size(); i++) {
			CountryBean CountryBean = new CountryBean();
			CountryBean.setName(date.get(i).getName());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			// Needs a non-empty spelling. A spelling starting with 'z' gives "Z", and one starting
			// with a digit fails the test below and becomes "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				CountryBean.setSortLetters(sortString.toUpperCase());
			} else {
				CountryBean.setSortLetters("#");
			}

			CountryBean.setName(date.get(i).getName());
			CountryBean.setId(date.get(i).getId());
			mSortList.add(CountryBean);
			// 添加到新的集合
			CountryBean CountryBean1 = new CountryBean();
			CountryBean1.setName(date.get(i).getName());
			// 汉字转换成拼音
			String pinyin1 = characterParser.getSelling(date.get(i).getName());
			String sortString1 = pinyin1.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString1.matches("[A-Z]")) {
				CountryBean1.setSortLetters(sortString1.toUpperCase());
			} else {
				CountryBean1.setSortLetters("#");
			}

			CountryBean1.setName(date.get(i).getName());
			CountryBean1.setId(date.get(i).getId());
			// A second copy is queued only when its key differs from the first; queued copies are
			// appended after all first copies.
			if (!sortString.equals(sortString1.toUpperCase())) {
				mSortList1.add(CountryBean1);
			}

		}
		mSortList.addAll(mSortList1);
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CountryBean> filterDateList = new ArrayList<CountryBean>();
		// An empty filter shows the full dateList again.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = dateList;
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
		} else {
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
			filterDateList.clear();
			for (CountryBean sortModel : dateList) {
				String name = sortModel.getName();
				// A row matches if the name contains the text, or if its spelling starts with it
				// either exactly or ignoring case. For example, "zh" matches a spelling beginning
				// "Zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())
						|| characterParser.getSelling(name)
								.toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		// When nothing matches, the list is hidden and the empty-result text is shown instead.
		if (0 == filterDateList.size()) {
			sortListView.setVisibility(View.GONE);
			tvNofriends.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is provided; lookups use the two methods below.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the row's sort letter, for example "#" gives 35.
		return dateList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row of the section, or -1 when no row has that
		// letter.
		for (int i = 0; i < dateList.size(); i++) {
			String sortStr = dateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
