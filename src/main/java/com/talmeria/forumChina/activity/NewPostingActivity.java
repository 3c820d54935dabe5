/*
 * Composes a forum post in one of three modes picked by the "flag" intent extra: reply, modify or
 * new topic. onCreate builds the views, then reads the extras and prefills the title and body for
 * reply and modify. Tapping the toolbar text checks the input, then either uploads the chosen
 * images on a worker thread before posting the text, or posts the text directly. Each worker
 * thread fills the resultCode/resultDesc fields and then messages the main-thread handler, which
 * dismisses the progress dialog and acts on the outcome. Images come from the gallery or camera as
 * activity results, are compressed when over 1 MiB, and are listed in a Gallery; back and the
 * toolbar home button ask before discarding edits.
 */
package com.talmeria.forumChina.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.comm.WSError;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.ImageGalleryAdapterNew;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过flags确定回复、修改..等操作，其中REPLY 0,MODIFY 1,POST 2
 */
public class NewPostingActivity extends MBaseActivity implements View.OnClickListener {
    /**
     * Remaining image slots, decremented in doPhoto and shown in the tip text; the cap of 5 also
     * appears as a literal in initSelectPicDialog and in doPhoto's tip.
     */
    public int imgNum = 5;     //最多5张图片
    private Toolbar mToolbar;
    private TextView ib_right;
    private EditText titleEt;
    private EditText contentEt;
    private ImageButton ib_camera;
    private Gallery imgGallery;
    private List<ImageBean> imgDatas;
    private ImageGalleryAdapterNew imageGalleryAdapter;
    public TextView imgTipTv;
    /**
     * Set true in initData only when a modify targets an article whose groupId equals its
     * articleId.
     */
    boolean isModifyLouzhu = false;
    /**
     * Stays true unless the reply extra "huifulouzhu" is true; when false the reply body starts
     * empty instead of quoted, and the send and back checks skip stripping quote lines.
     */
    boolean isSelected = true;         //使用标记，默认是使用的
    private TipsFactory tipsFactory = TipsFactory.getInstance();
    private Bitmap photo;
    private String picPath;
    private ContentResolver cr;
    /**
     * Request codes for startActivityForResult; doPhoto reads the URI from the result for PIC, but
     * for PHO it relies on photoUri set by takePhoto.
     */
    private static final int PIC = 1;
    private static final int PHO = 2;
    private Uri photoUri;
    private static final int FLAG_REPLY = 0;
    private static final int FLAG_MODIFY = 1;
    private static final int FLAG_POST = 2;
    /**
     * Stays -1 until initData reads the extra; Bundle.getInt yields 0, so reply mode, when the
     * "flag" extra is absent.
     */
    private int flag = -1;
    private String title;
    private String content;
    /**
     * Keeps the quoted reply text even after the visible body is cleared for an unquoted reply.
     */
    private String contentCache;
    /**
     * Original body in modify mode, returned to the caller together with the new body on success.
     */
    private String oldcontent;
    private String boardName;
    private String boardNameEn;
    private int boardId;
    private int reId;
    private Bundle bundle;
    private Thread replyThread = null;
    private Thread postThread = null;
    private Thread modifyThread = null;
    private Thread sendAttachFileThread = null;
    /**
     * Reset to null by sendContent before each send; still null when the handler runs means the
     * worker threw before reading "result".
     */
    private String resultCode;
    private String resultDesc;
    private String resContent;
    private LogicProxy lc = new LogicProxy();
    private ProgressDialog progressDialog;
    /**
     * Shares the handler's what-space with 0 (text post done) and 1 (attachments done), so these
     * three values must stay distinct.
     */
    private static final int SEND_ATTACH_ERROR_FOR_NO_LOGIN = 2;
    private LinearLayout ll_select_img;  // 选择图片
    /**
     * Runs on the main thread. For what 1 with arg1 1 every image was uploaded, so the text is
     * sent next and the progress dialog is kept open until the later what 0 arrives. Every other
     * branch dismisses the dialog first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:         // 发文结果
                    progressDialog.dismiss();
                    resultAnalyze();
                    break;
                case 1:
                    if (msg.arg1 == 1) {
                        sendContent();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(NewPostingActivity.this, "附件发送失败，请重新发送！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case SEND_ATTACH_ERROR_FOR_NO_LOGIN:
                    progressDialog.dismiss();
                    Toast.makeText(NewPostingActivity.this, "连接超时，请重新登陆！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(NewPostingActivity.this, LoginActivity.class);
                    intent.putExtra("postcontent", 12345);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_posting);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle("发表主题");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the back-arrow drawable chosen by the base class for the toolbar's up button.
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ll_select_img = (LinearLayout) findViewById(R.id.ll_select_img);
        ib_right = (TextView) findViewById(R.id.toolbar_right_text);
        ib_right.setText("发文");
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setOnClickListener(this);
        titleEt = (EditText) findViewById(R.id.et_title);
        contentEt = (EditText) findViewById(R.id.et_content);
        ib_camera = (ImageButton) findViewById(R.id.ib_camera);
        ib_camera.setOnClickListener(this);
        imgGallery = (Gallery) findViewById(R.id.gly_img);
        // The same list instance backs the adapter; doPhoto appends to it and then calls
        // refreshDatas.
        imgDatas = new ArrayList<ImageBean>();
        imageGalleryAdapter = new ImageGalleryAdapterNew(NewPostingActivity.this, imgDatas);
        imgGallery.setAdapter(imageGalleryAdapter);
        imgTipTv = (TextView) findViewById(R.id.tv_img_tip);
        imgTipTv.setText("您还有" + imgNum + "张图片可以选择！");
        // After 300 ms the Timer thread fetches the input manager, stores it in inputMethodManager
        // and toggles the soft keyboard; cancelTip checks that field for null because back may be
        // pressed before this runs.
        Timer timer = new Timer();

        // 延时显示键盘
        timer.schedule(new TimerTask() {
            public void run() {
                NewPostingActivity.this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                NewPostingActivity.this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    private void initData() {
        // Requires extras to be present; the board ids and names read here are passed unchanged to
        // the network calls.
        bundle = getIntent().getExtras();
        boardId = bundle.getInt("boardID");
        boardName = bundle.getString("boardName");
        boardNameEn = bundle.getString("boardNameEn");
        flag = bundle.getInt("flag");
        mToolbar.setTitle("发表主题");
        if (flag != FLAG_POST) {
            // getContent drops the first four lines and any text from a line starting with "--",
            // so only the post body is edited.
            content = getContent(bundle.getString("content"));
            title = bundle.getString("title");
            if (flag == FLAG_MODIFY) {
                mToolbar.setTitle("修改");
                titleEt.setText(title);
                // Differing groupId and articleId mean a reply is being edited, which has no
                // title, so the title field is hidden.
                if (!bundle.getString("groupId").equals(bundle.getString("articleId"))) {   //只修改回复，标题为空
                    titleEt.setVisibility(View.GONE);
                } else {  // 修改楼主
                    isModifyLouzhu = true;
                }
                oldcontent = content;
                contentEt.setText(content);
                // Modify mode sends text only, so the image picker button is hidden.
                ib_camera.setVisibility(View.INVISIBLE);
            } else {
                if (bundle.containsKey("huifulouzhu") && bundle.getBoolean("huifulouzhu")) {
                    isSelected = false;   // 是否使用
                }
                mToolbar.setTitle("回复");
                // Example: "Hello" becomes "Re: Hello", while "Re:Hello" is left as is.
                if (!title.startsWith("Re:")) {
                    title = "Re: " + title;
                }
                titleEt.setText(title);
                titleEt.setFocusable(false);
                titleEt.setEnabled(false);
                titleEt.setVisibility(View.GONE);
                // The reply body becomes two empty lines, a quote header naming nameSign, and at
                // most two quoted lines of the original.
                content = getSignContent(content, bundle.getString("nameSign"));
                contentCache = content;
                contentEt.setFocusable(true);
                // For an unquoted reply the box starts empty; contentCache still holds the quote.
                if (!isSelected) {
                    content = "";
                }
                contentEt.setText(content);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the image selection area and hides the keyboard for the focused view.
            case R.id.ib_camera:
                ll_select_img.setVisibility(View.VISIBLE);  // 显示布局
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.toolbar_right_text:
                // A user who is not logged in is sent to the login screen, and nothing is sent.
                if (!StaticString.isLogin) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtra("postcontent", 12345);
                    startActivity(i);
                } else {
                    // Whitespace is stripped first, so a body of only spaces and newlines counts
                    // as empty.
                    if (getNoSymbolContent(contentEt.getText().toString()).equals("")) {
                        Toast.makeText(NewPostingActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        // For a quoted reply the quote header and quote lines are also stripped,
                        // so a reply that only carries the quote is rejected.
                        if (flag == FLAG_REPLY && isSelected) {  // 引用回复
                            if (getNoSymbolContent(getNoSignContent(contentEt.getText().toString()))
                                    .equals("")) {
                                Toast.makeText(NewPostingActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                            } else if (getNoSymbolContent(titleEt.getText().toString()).equals("")) {
                                Toast.makeText(NewPostingActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
                            } else if (flag != FLAG_MODIFY) {  // 修改时先不发送图片
                                if (imgDatas.size() != 0) {    // 有图片时
                                    // Two entries with the same stored path block sending until
                                    // the user reselects.
                                    if (checkSamePic()) {  // 保证同一条文章图片不能相同
                                        Toast.makeText(NewPostingActivity.this, "您的附件有同名图片，请重传！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The dialog is shown before the worker starts and is
                                        // dismissed only by the handler.
                                        progressDialog = ProgressDialog.show(this, "", "正在发送...", true);
                                        sendAttach();
                                    }
                                } else { // 直接发送内容
                                    progressDialog = ProgressDialog.show(this, "", "正在发送...", true);
                                    sendContent();
                                }
                            } else {   // 修改先不发图片
                                progressDialog = ProgressDialog.show(this, "", "正在发送...", true);
                                sendContent();
                            }
                        } else {    // 非引用回复 或者其他操作：修改 等等
                            // Covers new topics, modify, and replies where the quote is not used.
                            if (getNoSymbolContent(titleEt.getText().toString()).equals("")) {
                                Toast.makeText(NewPostingActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
                            } else if (flag != FLAG_MODIFY) {   // 修改时先不发送图片
                                if (imgDatas.size() != 0) {     // 有图片时
                                    if (checkSamePic()) {
                                        Toast.makeText(NewPostingActivity.this, "您的附件有同名图片，请重传！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        progressDialog = ProgressDialog.show(this, "", "正在发送...", true);
                                        sendAttach();
                                    }
                                } else {
                                    progressDialog = ProgressDialog.show(this, "", "正在发送...", true);
                                    sendContent();
                                }
                            } else {  // 修改标题等操作时
                                progressDialog = ProgressDialog.show(this, "", "正在发送...", true);
                                sendContent();
                            }
                        }
                    }
                }
                break;
        }
    }

    // 检查相同图片，按路径
    private boolean checkSamePic() {
        // Compares every pair of stored paths, at most 10 pairs for 5 images; for example [a, b,
        // a] matches at j=0, k=2. Images over 1 MiB are stored under their compressed copy's path,
        // not the source path.
        String[] urlStrings = new String[imgDatas.size()];
        for (int i = 0; i < imgDatas.size(); i++) {  // 得到存放图片路径的数组
            urlStrings[i] = imgDatas.get(i).getPicPath();
        }
        for (int j = 0; j < urlStrings.length - 1; j++) {  // 开始检查有相同的
            for (int k = j + 1; k < urlStrings.length; k++) {
                if (urlStrings[j].equals(urlStrings[k])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 发送用户上传的图片附件，需要创建异步线程
     */
    private void sendAttach() {
        // The runnable reports back through handler what 1 or what 2; text is posted only after
        // that message.
        sendAttachFileThread = new Thread(new SendAttachFileRunnable());
        sendAttachFileThread.start();
    }

    /**
     * 发送文章内容和标题到服务器
     */
    private void sendContent() {
        // Title and body are read from the views here on the main thread before the worker starts,
        // and the reset resultCode keeps an earlier attempt's code from being reused.
        title = titleEt.getText().toString();
        resultCode = null;
        switch (flag) {
            case FLAG_REPLY:
                content = contentEt.getText().toString();
                replyThread = new Thread(new ClubReplyRunnbale());
                replyThread.start();
                break;
            case FLAG_MODIFY:
                content = contentEt.getText().toString();
                modifyThread = new Thread(new ClubModifyRunnable());
                modifyThread.start();
                break;
            case FLAG_POST:     // 发表新主题
                content = contentEt.getText().toString();
                postThread = new Thread(new NomalPostRunnable());
                postThread.start();
                break;
        }
    }

    /**
     * Posts a reply with reId "0"; a non-"1" result reads its text from "exception_desc", and any
     * WSError or JSONException leaves resultCode null. Either way the thread ends by sending what
     * 0.
     */
    class ClubReplyRunnbale implements Runnable {

        @Override
        public void run() {
            try {
                Log.e("ClubReplyRunnbale", "club--->boardNameEn" + boardNameEn);
                JSONObject resultJsonObject = lc.postArticlesClubId(String.valueOf(boardId), boardNameEn,
                        String.valueOf(0), title, "", content, "");   // reId 为0
                // A missing "result" key throws here, so resultCode stays null and the handler
                // shows the network error.
                resultCode = resultJsonObject.getString("result");
                if (!resultCode.equals("1")) {
                    resultDesc = resultJsonObject.getString("exception_desc");
                }
            } catch (WSError e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts a new topic by numeric board id with a reId of 0; failures take their text from
     * "faildesc".
     */
    class NomalPostRunnable implements Runnable {

        @Override
        public void run() {
            try {
                JSONObject resultJsonObject = lc.postArticlesBoardId(
                        boardId, 0, title, "", content, "");
                resultCode = resultJsonObject.getString("result");
                if (!resultCode.equals("1")) {
                    resultDesc = resultJsonObject.getString("faildesc");
                }
            } catch (WSError e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }


    /**
     * Updates the article named by the "articleId" extra with the current title and body.
     */
    class ClubModifyRunnable implements Runnable {
        @Override
        public void run() {
            try {
                JSONObject resultJsonObject = lc.UpdateArticlesClubId(String.valueOf(boardId), boardNameEn,
                        bundle.getString("articleId"), title, "", content, "");
                resultCode = resultJsonObject.getString("result");
                // Read before the result check, so an answer without "resContent" throws after
                // resultCode is already set and leaves resultDesc as it was.
                resContent = resultJsonObject.getString("resContent");
                if (!resultCode.equals("1")) {
                    resultDesc = resultJsonObject.getString("faildesc");
                }
            } catch (WSError e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }


    // 在异步线程中上传附件图片
    class SendAttachFileRunnable implements Runnable {
        /**
         * Counts uploads that returned "1"; images are sent one at a time in list order.
         */
        int sucessAttachNum = 0;
        boolean login_over_time = false;

        @Override
        public void run() {
            try {
                for (int i = 0; i < imgDatas.size(); i++) {
                    JSONObject resultJsonObject = lc.sendUserImage("100015", imgDatas.get(i)
                            .getPicPath(), "attachfile");
                    Log.e("pic--->attach", resultJsonObject.toString());
                    String result = resultJsonObject.getString("result");
                    // "100" stops the loop and leads to the login screen instead of the failure
                    // toast.
                    if (result.equals("100")) {
                        login_over_time = true;
                        break; //登录过期
                    }
                    if (result.equals("1")) {   // 图片上传成功
                        sucessAttachNum++;
                    } else {
                        // The first failed upload stops the loop, so later images are not tried;
                        // with 3 images and the second failing, the count stays at 1.
                        break; // 其他原因上传失败
                    }
                }
                if (login_over_time) {
                    handler.sendEmptyMessage(SEND_ATTACH_ERROR_FOR_NO_LOGIN);
                } else {
                    Message msg = new Message();
                    msg.what = 1;  // 统一主线程回

                    // Example: 3 of 3 uploads succeed, so arg1 is 1 and the handler calls
                    // sendContent; 1 of 3 gives arg1 2 and the failure toast.
                    if (sucessAttachNum == imgDatas.size()) {   // 全成功才提交
                        msg.arg1 = 1;
                        Log.e("------------", "发送成功");
                    } else {
                        msg.arg1 = 2;
                        Log.e("------------", "发送失败");
                    }
                    handler.sendMessage(msg);
                }
            } catch (WSError wsError) {
                wsError.printStackTrace();
                // Equivalent to what 1, arg1 2, so an exception ends in the same attachment
                // failure toast.
                handler.sendMessage(handler.obtainMessage(1, 2, 0));
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 2, 0));
            }
        }
    }

    /**
     * Runs on the main thread after what 0, reading the fields the worker filled. Code 1 shows
     * success and finishes with a result code per mode; 100 opens login but keeps this screen and
     * its text; any other code shows resultDesc.
     */
    private void resultAnalyze() {
        if (resultCode == null) {  // the request failed before any answer
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Integer.valueOf parses the server's "result" string, for example "1" becomes 1.
        int code = Integer.valueOf(resultCode);
        if (code == 1) {
            Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();
            if (flag == FLAG_POST) {  // 发表新主题
                setResult(1);
                finish();
            } else if (flag == FLAG_REPLY) {  // 引用回复
                // Reply success returns result code 0; new topic and modify both return 1.
                setResult(0);    // 在首页刷新
                finish();
            } else if (flag == FLAG_MODIFY) {  // 修改时退出
                // Carries the edited title and body, the old body and a fixed "今天" time text back
                // to the caller.
                Intent dataIntent = new Intent();  // 改data 应该时间是今天 一律显示今天
                dataIntent.putExtra("title", titleEt.getText().toString());
                dataIntent.putExtra("oldcontent", oldcontent);
                dataIntent.putExtra("content", contentEt.getText().toString());
                dataIntent.putExtra("time", "今天");
                setResult(1, dataIntent);  // 其中返回值已修改的内容替换原有内容
                finish();
            }
        } else if (code == 100) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("postcontent", 12345);
            startActivity(i);          // 登陆请求
        } else {
            Toast.makeText(this, resultDesc, Toast.LENGTH_SHORT).show();
        }

    }

    // 初始化 选择拍照或者选择照片对话框

    public void initSelectPicDialog() {
        // The cap is checked against the list size rather than imgNum.
        if (imgDatas.size() == 5) {
            Toast.makeText(NewPostingActivity.this, "最多只能选择5张图片！", Toast.LENGTH_SHORT).show();
        } else {
            // cr is stored here and later used by doPhoto to decode small images, so a picked or
            // captured photo always comes after this dialog has run.
            cr = this.getContentResolver();
            final CharSequence[] items = {"从相册选择", "拍照"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("操作");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Item 0 opens the gallery and item 1 opens the camera, matching the order
                        // of items.
                        case 0:
                            pickPhoto();
                            break;
                        case 1:
                            takePhoto();
                            break;
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void takePhoto() {
        // The camera path needs mounted external storage, otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty MediaStore row is inserted to get a URI for the camera to write into;
            // doPhoto queries this photoUri for PHO.
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, PHO);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {
        // The gallery result carries the chosen image URI in its data, which doPhoto reads for
        // PIC.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PIC);
    }

    /**
     * 根据内容分析出发文时的内容
     */
    private String getContent(String content) {
        String[] contentStrs = content.split("\n");
        StringBuffer sb = new StringBuffer();
        for (int i = 4; i < contentStrs.length; i++) {
            if (contentStrs[i].startsWith("--")) {
                break;
            }
            sb.append(contentStrs[i] + "\n");
        }
        return sb.toString();
    }

    /**
     * 给回复原文加上引用标头 可以随意进行修改，加个引言即可
     */

    private String getSignContent(String content, String nameSign) {
        // Example: content "x\ny\nz" with nameSign "abc" gives "\n\n【在  abc的大作中提到：】\n：x\n：y\n".
        // Empty content splits to one empty line, giving a single "：" line.
        String[] contentStrs = content.split("\n");
        StringBuffer sb = new StringBuffer();

        sb.append("\n\n【在  " + nameSign + "的大作中提到：】" + "\n");
        // Quotes at most two lines, fewer when the original is shorter.
        int length = 2;
        if (contentStrs.length < 2) {
            length = contentStrs.length;
        }

        for (int i = 0; i < length; i++) {
            sb.append( "："+contentStrs[i] + "\n");
        }
        return sb.toString();
    }

    private String getNoSymbolContent(String content) {
        // The \s* branch matches every run of whitespace, so the result is the input with all
        // whitespace removed; for example " a b\n" becomes "ab". Callers compare it with "" to
        // detect blank text.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(content);
        String after = m.replaceAll("");
        return after;
    }

    private String getNoSignContent(String content) {
        // Drops lines that start with "：" or ":" or end with "】" or "]", which removes
        // getSignContent's header and quote lines, and joins the rest without newlines. A user
        // line ending in "]" is dropped too.
        String[] contentStrs = content.split("\n");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < contentStrs.length; i++) {
            if (contentStrs[i].startsWith("：") || contentStrs[i].endsWith("】")
                    || contentStrs[i].startsWith(":")
                    || contentStrs[i].endsWith("]")) {
                continue;
            }
            sb.append(contentStrs[i]);
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks or captures are ignored, and the list is left unchanged.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);  // 处理图片
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理选中或拍摄的图片
     */

    private void doPhoto(int requestCode, Intent data) {
        // For PIC the URI comes from the result data; for PHO it is the photoUri that takePhoto
        // stored.
        if (requestCode == PIC) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Looks up the file path in the DATA column, because the path is what the upload and the
        // duplicate check use.
        String[] projection = {MediaStore.Images.Media.DATA};
        @SuppressWarnings("deprecation")
        Cursor cursor = managedQuery(photoUri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // picPath 为 路径
            picPath = cursor.getString(column_index);
            try {
                // The managed cursor is closed here only when the parsed SDK level is below 14,
                // and any parse failure is ignored.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }

        // Only these exact extension spellings pass; for example ".Jpg" or ".gif" gives the
        // "incorrect file" toast.
        if (picPath != null
                && (picPath.endsWith(".png") || picPath.endsWith(".PNG")
                || picPath.endsWith(".jpg") || picPath.endsWith(".JPG")
                || picPath.endsWith(".jpeg") || picPath.endsWith(".JPEG"))) {
            ImageBean imageBean = new ImageBean();
            File f = new File(picPath);
            long picSize = f.length();
            long picMinSize = 1024 * 1024; // 1M

            // Above 1048576 bytes the image is replaced by a compressed copy with a new path;
            // otherwise the original path is kept and the bitmap is decoded from the URI through
            // cr.
            if (picSize > picMinSize) {  // 大于1M时压缩
                imageBean = compressPic(picPath, picMinSize);
            } else {
                imageBean.setPicPath(picPath);
                try {
                    photo = BitmapFactory.decodeStream(cr
                            .openInputStream(photoUri));

                    if (photo != null) {
                        // 非空判断
                        imageBean.setImgBitmap(photo);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            imgDatas.add(imageBean);
            imageGalleryAdapter.refreshDatas(imgDatas);
            // With more than one image the Gallery moves to the newest entry.
            if (imgDatas.size() > 1) {
                imgGallery.setSelection(imgDatas.size() - 1);
            } else {
                imgGallery.setSelection(imgDatas.size());
            }
            // Example: after the first image imgNum is 4, so the tip reads "已选1张还可以添加4张".
            imgNum--;
            imgTipTv.setText("已选" + (5 - imgNum) + "张还可以添加" + imgNum + "张");
        } else {
            Toast.makeText(NewPostingActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
        }
    }


    /*
   *  图片过大时，需要去改变图片大小
   * 质量压缩
   * 采样率压缩
   * 压缩后的图片存储到sd卡的mitbbs/except_chat/img/thumbnail，
   * 文件的命名规则为tmp_pic_****
   * 只是在客户端替换掉原图
   * */

    private ImageBean compressPic(String picPath, long picMinSize) {
        // Shrinks an image in two stages, subsampling by width and then lowering JPEG quality, and
        // writes the result to a new file under external storage. It returns a bean holding that
        // file's path and a bitmap decoded from the final bytes.
        ImageBean imageBean = new ImageBean();
        // 缓存图片要处理一次的路径
        String newPicPath = Environment.getExternalStorageDirectory()
                + "/talmeria/except_chat/img/thumbnail" + "/" + "tmp_pic_"
                + SystemClock.currentThreadTimeMillis() + ".jpeg";
        // 采样率压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为true,表示解析Bitmap对象，该对象不占内存
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read into options and no pixels are
        // allocated.
        BitmapFactory.decodeFile(picPath, options);
        // 设置为false,解析Bitmap对象加入到内存中
        options.inJustDecodeBounds = false;
        // Example: a 3000 px wide image gives 3000/700 = 4, so it is decoded at about a quarter of
        // the width; widths under 700 give 0, which becomes 1 so there is no subsampling.
        int be = (int) (options.outWidth / (float) 700);
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // 降低图片从ARGB888到RGB565
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the decoded bitmap's
        // memory.
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // 质量压缩方法
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 100 表示不进行压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options2 = 100;
        // Each pass re-encodes the decoded bitmap, not the previous JPEG, at 10 points lower
        // quality, so 100, then 90, 80 and so on until the bytes fit within picMinSize.
        while (baos.toByteArray().length > picMinSize) { // 循环判断压缩后图片是否大于picMinSize,大于继续压缩
            // 重置baos即清空baos
            baos.reset();
            options2 = options2 - 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);// 这里压缩options2%，
            // 把压缩后的数据存放到baos中
        }

        // The thumbnail directory has to exist for the write to work; a failing write is only
        // logged, and the bean still gets newPicPath.
        File file = new File(newPicPath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            baos.writeTo(out);
            baos.flush();
            baos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("压缩后的图片大小", file.length() + "");
        // The preview bitmap is decoded from the compressed bytes, so it shows the quality that
        // will be uploaded.
        ByteArrayInputStream imageInputStream = new ByteArrayInputStream(
                baos.toByteArray());
        Bitmap bitmaps = BitmapFactory.decodeStream(imageInputStream, null,
                null);
        imageBean.setPicPath(newPicPath);
        imageBean.setImgBitmap(bitmaps);
        return imageBean;
    }


    /**
     * Filled only by the delayed task in initView, so it is null during the first 300 ms.
     */
    private InputMethodManager inputMethodManager = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of back goes through cancelTip instead of closing the screen at once;
        // repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 按返回键
            cancelTip();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides whether to confirm before leaving: any selected image asks first. Otherwise each
     * mode asks only when something was typed, and an unknown flag closes at once.
     */
    private void cancelTip() {
        // 键盘管理器在延时任务中才初始化
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (imgDatas.size() != 0) {  // 如果有图片，提示退出
            exitTips();
        } else {
            if (flag == FLAG_MODIFY) {
                // Compares against the title and content fields, which hold the prefilled text
                // until a send copies the views into them.
                if (titleEt.getText().toString().equals(title)
                        && contentEt.getText().toString().equals(content)) {
                    finish();
                } else {
                    exitTips();
                }
            } else if (flag == FLAG_REPLY) {
                // For a quoted reply the quote lines are ignored, so a body holding only the quote
                // closes without asking.
                if (isSelected) {
                    if (!getNoSymbolContent(getNoSignContent(contentEt.getText().toString()))
                            .equals("")) {
                        exitTips();
                    } else {
                        finish();
                    }
                } else {
                    if (!getNoSymbolContent(contentEt.getText().toString())
                            .equals("")) {
                        exitTips();
                    } else {
                        finish();
                    }
                }
            } else if (flag == FLAG_POST) {
                // A new topic closes without asking only when both title and body are blank after
                // removing whitespace.
                if (getNoSymbolContent(titleEt.getText().toString())
                        .equals("")
                        && getNoSymbolContent(contentEt.getText().toString())
                        .equals("")) {
                    finish();
                } else {
                    exitTips();
                }
            } else {
                finish();
            }
        }
    }

    private void exitTips() {
        // Only the positive button closes the screen; any other action leaves the editor open with
        // its text.
        tipsFactory.showTipsDialog(this,
                "提示", "是否要放弃已经编辑的文章？", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (which) {
                            case POSITIVE:
                                finish();
                                break;
                        }
                    }
                });
    }


    /**
     *  toolbar 设置返回键点击事件
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same confirmation path as the back key.
        if (item.getItemId() == android.R.id.home) {
            cancelTip();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
