/*
 * Lets the user edit a self-introduction text and save it to the server. onCreate fills the editor
 * from the "shuomd" intent extra, and a TextWatcher shows a live character count and trims input
 * past inputWordCount characters. Tapping the save menu item shows progressDialog and calls
 * changeIntrodueContent, whose worker thread sends a result code to handler. handler dismisses the
 * dialog and shows a toast; on success it returns the edited text to the caller under "shuomdcg"
 * and finishes.
 */
package com.talmeria.main.zmit2.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人说明档修改
 */
public class ChangeSelfIntroduceActivity extends MBaseActivity implements Toolbar.OnMenuItemClickListener {

	/**
	 * Built in onCreate, shown by the save menu item and dismissed by handler cases 2, 3 and 4,
	 * the codes the worker thread sends back.
	 */
	public ProgressDialog progressDialog;
	private EditText edtTxtSelfIntroduce;
	/**
	 * The launching intent, kept so handler can attach the edited text to it as the activity
	 * result.
	 */
	protected Intent intent;
	private static final String TAG = "ChangeSelfIntroduce";
    private int inputWordCount = 1000;// 能输入的字数
    private TextView tvWordCount;
    private String introduceText;

	private LogicProxy logic = new LogicProxy();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_introduce_change);
		intent = getIntent();
		introduceText = intent.getStringExtra("shuomd");
		initView();
		edtTxtSelfIntroduce.setText(introduceText);
		progressDialog = new ProgressDialog(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	/**
	 * Runs on the main thread, so the worker thread in changeIntrodueContent passes its outcome
	 * here as a message code instead of updating views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// Code 1 replaces the editor text with the String carried in msg.obj.
				String introduceContent = (String) msg.obj;
				edtTxtSelfIntroduce.setText(introduceContent);
				break;

			case 2:
				 progressDialog.dismiss();
				Toast.makeText(ChangeSelfIntroduceActivity.this,
						 "修改成功", Toast.LENGTH_SHORT).show();
				
				// The caller reads the saved text from the "shuomdcg" extra under result code 1;
				// the text is read from the editor at this moment.
				intent.putExtra("shuomdcg", edtTxtSelfIntroduce.getText().toString());
				setResult(1, intent);
				finish();
				break;
			case 3:
				progressDialog.dismiss();
                Toast.makeText(ChangeSelfIntroduceActivity.this,
                        "内容不能为空!", Toast.LENGTH_SHORT).show();
                break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(ChangeSelfIntroduceActivity.this,
						"修改失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	

	/**
	 * The request runs off the UI thread. A result of 1 posts message 2 and a result of 3 posts
	 * message 3. Any other result, or an exception, posts message 4.
	 */
	private void changeIntrodueContent() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
					try {
					// A reply without an integer "result" field throws JSONException, which also
					// ends in message 4.
					JSONObject result = logic.requestAlertSelfIntroduceContent(edtTxtSelfIntroduce.getText().toString());
					Log.e(TAG, "--result--"+result);
					if(result.getInt("result")==1){
						handler.sendEmptyMessage(2);
					}else if(result.getInt("result")==3){
	                    handler.sendEmptyMessage(3);
					}else{
						handler.sendEmptyMessage(4);
					}
				} catch (WSError wsError) {
					wsError.printStackTrace();
					handler.sendEmptyMessage(4);
				} catch (JSONException e){
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		});
		thread.start();

	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("修改个人说明档");
		setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setOnMenuItemClickListener(this);

		edtTxtSelfIntroduce = (EditText) findViewById(R.id.et_self_introduce);
        tvWordCount = (TextView)findViewById(R.id.tv_word_count);
        edtTxtSelfIntroduce.addTextChangedListener(new TextWatcher() {

            private int selectionStart;
            private CharSequence temp;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest full text so afterTextChanged can compare its length with
                // inputWordCount.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 显示已输入字数，例如：26/1000
                int number = s.length();
                tvWordCount.setText(number + "/1000");
                selectionStart = edtTxtSelfIntroduce.getSelectionStart();
                selectionEnd = edtTxtSelfIntroduce.getSelectionEnd();

                // 超出字数限制时删掉刚输入的字符
                if (temp.length() > inputWordCount) {
                    // With inputWordCount at 1000, typing a 1001st character with the cursor at
                    // 1001 deletes the range 1000 to 1001, leaving 1000 characters, and the caret
                    // goes back to 1000.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // setText runs this watcher again; that pass sees 1000 characters, skips this
                    // branch and sets the counter to 1000/1000.
                    edtTxtSelfIntroduce.setText(s);
                    edtTxtSelfIntroduce.setSelection(tempSelection);
                }
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_change_self_introduce_activity, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_change_self_introduce_save:
			
			progressDialog.setTitle("保存中");
			progressDialog.setMessage(this.getString(R.string.ProgressDialog_message));
			progressDialog.show();
			changeIntrodueContent();
			break;

		default:
			break;
		}
		// Returns true for every item, so each click counts as handled.
		return true;
	}
}
