/*
 * Collects a phone number and an area code, asks the server to send a registration code, and opens
 * InputAuthActivity when the server accepts. The area code starts as "86" and is replaced by
 * whatever the country picker returns in onActivityResult. A submit click copies the input into
 * the static phoneNum and area_code fields, shows the loading dialog and runs load on a new
 * thread. load writes mWSError, failDesc and StaticString.auth on that thread, then posts the
 * outcome to handler. handler reads those fields on the main thread, after the message arrives.
 */
package com.talmeria.main.zmit2.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "CommitPrefEdits", "CutPasteId", "HandlerLeak" })
public class PhoneNumberRegisterAcitvity extends MBaseActivity implements
		View.OnClickListener {
	private TipsFactory tips;
	// Set to System.currentTimeMillis() just before InputAuthActivity is opened. Because it is
	// static, the value outlives this instance and other classes can read it.
	public static long oldTime;
	private LinearLayout countryLinear;// 选择国家
	private TextView country;
	private TextView rules;// 服务条款
	private TextView zoneTv;// 区号
	private Button submitBt;// 获取注册码按钮
	private ClearEditText editText;// 输入手机号

	private LogicProxy lc;
	private static final int ERROR = 0;
	private static final int SUCCESS = 1;
	// Both static fields are overwritten on every submit click, before the request starts.
	public static String phoneNum;// 手机号
	public static String area_code;// 区号
	// Written by load on the worker thread and read by handler on the main thread once the message
	// is delivered.
	private String failDesc;
	private String tag = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		lc = new LogicProxy();
		tips = TipsFactory.getInstance();
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("注册未名空间账号");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = ContextCompat.getDrawable(
				PhoneNumberRegisterAcitvity.this, whiteOrBlueback());
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		country = (TextView) findViewById(R.id.countryTextView);
		zoneTv = (TextView) findViewById(R.id.countryZoneTv);
		submitBt = (Button) findViewById(R.id.get);
		rules = (TextView) findViewById(R.id.rules);
		countryLinear = (LinearLayout) findViewById(R.id.select_country);
		editText = (ClearEditText) findViewById(R.id.countryEt);

		submitBt.setOnClickListener(this);
		rules.setOnClickListener(this);
		countryLinear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.select_country:
			intent = new Intent(PhoneNumberRegisterAcitvity.this,
					SelectCountryActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.get:
			phoneNum = editText.getText().toString().trim();
			// zone is still "86" unless the country picker has returned a value.
			area_code = zone;
			// The check runs after trim, so input made only of spaces also shows the toast and
			// sends no request.
			if (phoneNum.equals("")) {
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						"请输入手机号!");
			} else {
				tips.showLoadingDialog(PhoneNumberRegisterAcitvity.this);

				// The network call runs off the main thread. load reports back only through
				// handler. Any exception that load does not catch itself is just printed here.
				new Thread() {
					@Override
					public void run() {

						try {
							load(phoneNum, zone);
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				}.start();

			}
			break;
		case R.id.rules:
			intent = new Intent(PhoneNumberRegisterAcitvity.this,
					RulesActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call for the country picker. The
		// picker must also return result code 1, and a null data intent is ignored.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				String country_country = data.getStringExtra("name");// 国家名
				// The new zone is used by the next submit and by the extra passed to
				// InputAuthActivity.
				zone = data.getStringExtra("zone");
				country.setText(country_country);
				zoneTv.setText("+" + zone);
			}
		}
	}

	private WSError mWSError = null;
	private String zone = "86";
	// Built as a field, so it binds to the thread that creates the activity and handleMessage runs
	// there. msg.what is ERROR or the server's "result" value: SUCCESS opens InputAuthActivity, 11 and
	// 112314 have fixed texts, and any other value shows failDesc from the response.
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tips.dismissLoadingDialog();
			switch (msg.what) {
			case SUCCESS:
				oldTime = System.currentTimeMillis();
				Intent intent = new Intent(PhoneNumberRegisterAcitvity.this,
						InputAuthActivity.class);
				intent.putExtra("phoneNumber", phoneNum);
				intent.putExtra("zone", zone);
				startActivity(intent);
				break;
			case ERROR:
				// For a local or parse failure, the WSError tip is shown. If the server itself
				// returned result 0, mWSError is null, so failDesc is shown instead.
				ToastUtil
						.showShortToast(
								PhoneNumberRegisterAcitvity.this,
								mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
            case 11:
                ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this, "该号码已经注册过");
                break;
            case 112314:
                ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this, "同一号码一天最多使用10次，该号码已超数");
                break;
            default:
                ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this, failDesc);
                break;
			}

		};
	};

	// Runs on the worker thread. The server's integer "result" becomes msg.what, so result 1 opens
	// the code screen and result 11 shows the already-registered toast. If "result" is missing or
	// not numeric, getInt throws JSONException, which becomes a PARSE WSError and is reported as
	// ERROR.
	public void load(String phone_num, String area_code) {
		JSONObject results;
		int resultCode = 0;
		// 清除上一次请求留下的错误
		mWSError = null;
		try {
			results = lc.requestRegisterAuth(0, phone_num, area_code);
			// If this throws, failDesc and StaticString.auth are not updated for this request.
			resultCode = results.getInt("result");
			failDesc = results.optString("failDesc");
			// optString yields an empty string when "verify" is absent.
			StaticString.auth = results.optString("verify");

		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// A caught error always wins over resultCode. Without one, the server value is sent
		// unchanged, including 0, which the handler treats like ERROR.
		if (mWSError != null) {
			handler.sendEmptyMessage(ERROR);
		} else {
			handler.sendEmptyMessage(resultCode);
		}
	}
}
