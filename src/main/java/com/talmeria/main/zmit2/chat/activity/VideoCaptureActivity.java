/*
 * Records a short camera video of at most 15 seconds, compresses it, and returns its name, length
 * and size to the calling screen. onCreate picks the output and thumbnail folders, onResume opens
 * the camera through initPreview, and the record button switches between startRcdVideo and
 * stopRcdVideo. A Timer posts a tick to mHandler every 950 ms, and mHandler updates the time and
 * stops capture at the limit. stopRcdVideo then shows a rotated thumbnail and starts
 * CompressThread, whose progress and completion also come back through mHandler. The flags
 * isRecording, isRecord, isRecordOk and isFinish are shared by the click handlers, lifecycle
 * methods and quit, and decide whether the camera is reopened, torn down or guarded by a confirm
 * dialog.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.cache.ImageCache;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.view.CameraPreview;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.tencent.mm.modelvideo.vprotocal;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频采集界面.
 */
public class VideoCaptureActivity extends MBaseActivity {

    /** onActivityResult中处理的requestCode. */
    private final static int REQUEST_CODE_VIDEO = 4;

    /** 日志tag. */
    private static final String TAG = "VideoCaptureActivity";
    /** 录像最大时间(秒). */
    private static final int MAX_RCD_VIDEO = 15;

    /** 摄像头. */
    private Camera mCamera;
    /** 摄像头预览. */
    private CameraPreview mCameraPreview;

    private View recordInfo;// 录入信息

    /** 是否正在录像. */
    private boolean isRecording = false;
    // 录像图标
    private ImageView mRcdVideoIcon;
    /**
     * Shows the elapsed recording time. clearRcdState resets it to 00:00, and it is hidden once
     * compression finishes.
     */
    private TextView mRcdVideoTime;
    /**
     * Shows the duration and the file size in kb, and is made visible only after compression
     * completes.
     */
    private TextView mRcdVideoSize;
    /**
     * Frame that shares the preview's size. After capture stops it replaces the hidden preview and
     * holds the rotated thumbnail.
     */
    private FrameLayout flInit;

    /** 录像时间. */
    private int mRcdTime;
    // 计时器
    private Timer mTimer;
    /** 录像按钮. */
    private CheckBox mVideoRcdBtn;

    /** 发送按钮. */
    private Button mVideoSend;
    /** 预览大小. */
    private Camera.Size mPreviewsize;
    /** 录像播放. */
    private ImageView mRcdVideoPlay;
    /** 录像动画. */
    private AnimationDrawable mRcdAnim;
    /** 录像状态：是否录像成功. */
    private boolean isRecordOk = false;
    /** 录像状态：是否开始录像. */
    private boolean isRecord = false;

    /**
     * Holds the CameraPreview view. initPreview clears and refills it, and onPause empties it.
     */
    private FrameLayout mPreviewLayout;

    /**
     * Folder for the finished .mp4, chosen in onCreate from the ischat extra. The file name is
     * mVideoName plus .mp4.
     */
    public String videoPath;
    /**
     * Folder given to CameraPreview and ImageCache for the thumbnail keyed by mVideoName.
     */
    public String videoThumbnailPath;

    /**
     * Screen width in pixels, read in findView and used for the preview's 3:4 size.
     */
    private int mWindowWidth;

    /** 压缩动画布局. */
    private LinearLayout llCompress = null;
    /** 压缩动画图标. */
    private ImageView ivCompressLoading = null;
    /** 压缩提示文字. */
    private TextView tvCompressTips = null;
    /** 界面是否已结束. */
    private boolean isFinish = false;

    /** 是否已达到最小录像时间. */
    private boolean bolMinSeconds = false;

    /** 视频相对于聊天根目录结构. */
    private boolean isChat = true;
    /** 视频文件名. */
    private String mVideoName;
    /** 文件长度. */
    private long mFileLength;

    /**
     * Builds the views, then fixes one unique base name for every file of this recording. The
     * ischat extra defaults to true, so only an explicit false picks the non-chat folders. The
     * camera is not opened here; onResume opens it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("", "trace.videocaptureactivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record);
        findView();

        // 视频文件名
        mVideoName = SystemUtil.createFileNameUnique();
        Log.i(TAG, "mVideoName" + mVideoName);

        isChat = getIntent().getBooleanExtra("ischat", true);
        if (!isChat) {
            // 视频缩略图路径
            videoThumbnailPath = SystemUtil.getVideoThumbDirExceptChat();
            // 视频文件路径
            videoPath = SystemUtil.getVideoDirExceptChat();
        } else {
            // 视频缩略图路径
            videoThumbnailPath = SystemUtil.getVideoThumbDir();
            // 视频文件路径
            videoPath = SystemUtil.getVideoDir();
        }
    }

    /**
     * 初始化预览.
     */
    private void initPreview() {
        Log.e("", "trace.videocaptureactivity.initPreview");

        // If opening or locking throws, the stack trace is printed and the method returns without
        // building a preview.
        try {
            // Open an instance of the first camera and retrieve its info.
            mCamera = Camera.open(); // attempt to get a Camera instance
            mCamera.lock();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Create our Preview view and set it as the content of our activity.
        mCameraPreview = new CameraPreview(this, mCamera, videoThumbnailPath);

        // The layout is cleared before adding, so a repeated call, such as after a too-short take,
        // never stacks two previews.
        mPreviewLayout.removeAllViews();
        mPreviewLayout.addView(mCameraPreview);
    }

    /**
     * Description:findview.
     * 
     */
    private void findView() {
        // Must run after setContentView, because every view is looked up here; it also wires the
        // record, send and play click handlers.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("视频录制");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 修改toolbar的返回按钮颜色
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // 视频预览
        mPreviewLayout = (FrameLayout) findViewById(R.id.surface_camera);
        // 计算预览高度：宽*4/3
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mWindowWidth = display.getWidth();
        int width = mWindowWidth;
        // Height is width times 4/3 with integer division, so a 720 px wide screen gives a 960 px
        // tall preview.
        int height = (mWindowWidth * 4) / 3;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPreviewLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mPreviewLayout.setLayoutParams(lp);

        flInit = (FrameLayout)findViewById(R.id.flInit);
        // flInit gets the same LayoutParams object, so the thumbnail frame matches the preview
        // size exactly.
        flInit.setLayoutParams(lp);

        // 录制按钮
        mVideoRcdBtn = (CheckBox) findViewById(R.id.video_rcd_btn);
        // 发送按钮
        mVideoSend = (Button) findViewById(R.id.video_send);
        // 录制图标
        mRcdVideoIcon = (ImageView) findViewById(R.id.rcd_video_icon);
        // 录播时间
        mRcdVideoTime = (TextView) findViewById(R.id.rcd_video_time);
        // 录像大小
        mRcdVideoSize = (TextView) findViewById(R.id.rcd_video_size);
        // 录像播放
        mRcdVideoPlay = (ImageView) findViewById(R.id.rcd_video_play);

        // 添加压缩UI
        ivCompressLoading = (ImageView) findViewById(R.id.ivCompressLoading);
        llCompress = (LinearLayout) findViewById(R.id.llCompress);
        tvCompressTips = (TextView) findViewById(R.id.tvCompressTips);

        // 录像
        mVideoRcdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("", "trace.videocaptureactivity.mVideoRcdBtn.click=" + isRecording);
                // A click while capturing either discards or finishes the take, depending on
                // bolMinSeconds. A click while idle starts a new take.
                if (isRecording) {
                    // Under the minimum length, the take is dropped. isRecord is cleared so quit
                    // and onResume treat the screen as unused. The camera is released and reopened
                    // for a fresh preview, and clicks are blocked for 1000 ms.
                    if (!bolMinSeconds) {
                        SystemUtil.ToastMessageLong(R.string.video_capture_minseconds_tips);
                        isRecord = false;

                        // 停止采样
                        clearRcdState();
                        // 初始化采集预览
                        initPreview();
                        // 一秒内禁止再次点击
                        mVideoRcdBtn.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mVideoRcdBtn.setClickable(true);
                            }
                        }, 1000);
                    } else {
                        // A long enough take is stopped and compressed. The button stays
                        // unclickable until mHandler handles the completion message.
                        stopRcdVideo();
                        mVideoRcdBtn.setClickable(false);
                    }
                } else {
                    startRcdVideo();
                }
            }
        });
        // 功能：发送
        mVideoSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only with a working network does it return the name, the length in seconds and
                // the size in bytes with RESULT_OK. isFinish is set so onPause takes the finishing
                // path.
                if (SystemUtil.isNetWorkOk(getApplicationContext())) {
                    Intent intent = new Intent();
                    intent.putExtra("videoName", mVideoName);
                    intent.putExtra("videoLength", mRcdTime);
                    intent.putExtra("videoSize", mFileLength);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    isFinish = true;
                } else {
                    SystemUtil.ToastMessageShort(R.string.network_bad);
                }
            }
        });
        // 功能：播放
        mRcdVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Playback needs external storage. The player gets the full .mp4 path and islocal
                // set to true.
                if (!SystemUtil.isExternalStorageWork()) {
                    // sd卡不正常
                    SystemUtil.ToastMessageLong(R.string.check_sdcard);
                    return;
                }
                // 调用播放视频
                Intent intent = new Intent();
                intent.setClass(VideoCaptureActivity.this, BBVideoPlayer.class);
                intent.putExtra("filepath", videoPath + mVideoName + ".mp4");
                intent.putExtra("islocal", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("",
                "trace.videocaptureactivity.onactivityresult=" + requestCode + "|" + resultCode + "|" + (data == null));
        // Any result other than RESULT_OK closes this screen without setting a result.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            isFinish = true;
        } else {
            // For request code 4 with data, the recording is returned unless the reply's send
            // extra is false (it defaults to true), and the screen closes either way. An OK result
            // with another code or null data only reaches the superclass.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIDEO && data != null) {
                if (data.getBooleanExtra("send", true)) {
                    Intent intent = new Intent();
                    intent.putExtra("videoName", mVideoName);
                    intent.putExtra("videoLength", mRcdTime);
                    intent.putExtra("videoSize", mFileLength);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                isFinish = true;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 开始录像
    private void startRcdVideo() {
        Log.e("", "trace.videocaptureactivity.startRcdVideo=" + (mRcdAnim == null));
        // isRecord marks that a take has started. From then on quit asks before leaving, and
        // onResume no longer reopens the camera.
        isRecord = true;
        mVideoRcdBtn.setEnabled(false);
        mCameraPreview.start(mVideoName);
        mVideoRcdBtn.setEnabled(true);

        isRecording = true;
        // The animation drawable is loaded once and reused for later takes.
        if (mRcdAnim == null) {
            mRcdAnim = (AnimationDrawable) getResources().getDrawable(R.anim.rcd_video_anim);
        }
        mRcdVideoIcon.setImageDrawable(mRcdAnim);
        mRcdAnim.start();

        // Ticks fire at 0 ms and then every 950 ms on the timer thread. Each tick posts message 0
        // with the tick count as arg1, and counts above MAX_RCD_VIDEO are not sent. Since counting
        // starts at 0, the value 15 arrives about 14.25 s after start, and mHandler stops the take
        // there.
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            int time = 0;

            @Override
            public void run() {
                if (time <= MAX_RCD_VIDEO) {
                    Log.e("rcd_time", "" + time);
                    if (time == 15) {
                        Log.e("", "trace.videocaptureactivity.mHandler0.0=" + System.currentTimeMillis());
                    }
                    Message.obtain(mHandler, 0, time, 0).sendToTarget();
                    time++;
                }
            }
        }, 0, 950);
    }

    // 停止录像
    private synchronized void stopRcdVideo() {
        // Does nothing unless a capture is running, so the limit tick, the button and onPause can
        // all call it.
        if (isRecording) {
            // The preview size must be read before clearRcdState, which releases the camera and
            // nulls mCamera. CompressThread uses this size as the frame dimensions.
            Camera.Parameters parameters = mCamera.getParameters();
            mPreviewsize = parameters.getPreviewSize();

            clearRcdState();

            Log.e("", "trace.videocapture.stopRcdVideo=" + mRcdTime);
            // mRcdTime here is the last tick count received. mHandler later replaces it with the
            // file's real duration.
            mRcdVideoTime.setText(DateUtil.formatVideoLength(mRcdTime));

            // 显示视频缩略图
            mPreviewLayout.setVisibility(View.GONE);
            flInit.setVisibility(View.VISIBLE);
            ImageView ivInit = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            ivInit.setLayoutParams(params);

            // A cached thumbnail is rotated 90 degrees with filtering, so a 640x480 bitmap becomes
            // 480x640. If none is cached, an empty ImageView is still added.
            Bitmap bmp = ImageCache.getInstance().getBitmap(videoThumbnailPath, mVideoName);
            if (bmp != null) {
                // 旋转90度图片
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                ivInit.setImageBitmap(bmp);
            }
            flInit.addView(ivInit);
            showCompressAnim();

            // Compression runs off the main thread and reports back only through mHandler.
            new CompressThread().start();

        }
    }

    /**
     * Runs after clearRcdState has stopped capture and mPreviewsize is set. It starts a progress
     * timer and passes the temp files named by mVideoName to the compressor, which writes the .mp4
     * in videoPath. It then deletes the .yuv, .vid and .pcm temp files and sends message 2. The
     * .jpg temp file is not deleted.
     */
    private class CompressThread extends Thread {
        @Override
        public void run() {
            vprotocal compressor = new vprotocal();
            Log.e("", "trace.videocaptureactivity.CompressThread1=" + mRcdTime);
            // Replaces mTimer, whose recording timer clearRcdState has already cancelled. From
            // here the field holds the progress timer.
            mTimer = new Timer();
            // 定时上报压缩进度
            mTimer.schedule(new TimerTask() {
                int total;

                {
                  // total is read once, when the task is created, from CameraPreview's frame
                  // count.
                  total = mCameraPreview.getFrameCount();
                }

                @Override
                public void run() {
                  Log.v("current : total ", compressor.GetNowFrameCnt() + ":" + total);
                  // Progress is the compressor's current frame count as a percentage of total, so
                  // 90 of 300 frames gives 30. It first fires after 1 ms, then every 1500 ms.
                  Message.obtain(mHandler, 1, (int) (compressor.GetNowFrameCnt() * 100.0 / total), 1).sendToTarget();
                }
              }, 1, 1500);

            Log.e("", "trace.videocaptureactivity.CompressThread1.2=" + mRcdTime);
            // 根据录像时长计算帧率
            int fps;
            // Frame rate is captured frames divided by recorded seconds, truncated, so 290 frames
            // over 10 s gives 29.
            fps = (int) ((mCameraPreview.getFrameCount() * 1.0) / mRcdTime);

            compressor.cancel();
            Log.d("VideoCaptureActivity", "mCameraPreview.getOptimalSize().width="
                    + mPreviewsize.width + " height="
                    + mPreviewsize.height);
            // Input frames use the preview width and height read in stopRcdVideo, and all temp
            // paths share the mVideoName base in the temp folder.
            compressor.compress(mPreviewsize.width, mPreviewsize.height,
                    90, 480, 640, fps, 1, 4,
                    SystemUtil.getTempDir() + mVideoName + ".yuv",
                    SystemUtil.getTempDir() + mVideoName + ".vid", 0,
                    SystemUtil.getTempDir() + mVideoName + ".jpg");
            compressor.pack(videoPath + mVideoName + ".mp4", SystemUtil.getTempDir()
                    + mVideoName + ".pcm", SystemUtil.getTempDir() + mVideoName + ".vid", fps);
            // The progress timer is cancelled once packing returns, so no more progress ticks are
            // scheduled after this point.
            mTimer.cancel();
            compressor.cancel();
            new File(SystemUtil.getTempDir() + mVideoName + ".yuv").delete();
            new File(SystemUtil.getTempDir() + mVideoName + ".vid").delete();
            new File(SystemUtil.getTempDir() + mVideoName + ".pcm").delete();
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 清理录像状态.
     */
    private void clearRcdState() {
        // After this, mCamera is null, so onResume or initPreview will open the camera again.
        // The camera may have failed to open, leaving both null.
        if (mCameraPreview != null) {
            mCameraPreview.stop();
        }
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
        releaseCamera();
        // mTimer stays null until the first take starts.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRcdAnim != null) {
            mRcdAnim.stop();
        }
        mRcdVideoIcon.clearAnimation();
        mRcdVideoIcon
                .setImageResource(R.drawable.recording_icon_light);
        // Resets the visible state so the next take starts from 00:00 with the button unchecked.
        // Clearing isRecording makes later stopRcdVideo calls do nothing.
        mRcdVideoTime.setText("00:00");
        mVideoRcdBtn.setChecked(false);
        isRecording = false;
    }

    /**
     * Built together with the activity, so timer and compression messages are handled on the
     * activity's thread. what 0 carries a tick count, 1 a progress percent, and 2 marks the
     * finished file.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRcdTime = msg.arg1;
                    // The tick with count 15 stops the take automatically and blocks the button
                    // until compression ends.
                    if (msg.arg1 == MAX_RCD_VIDEO) {
                        Log.e("", "trace.videocaptureactivity.mHandler0=" + System.currentTimeMillis());
                        // 超过时长自动停止采集
                        stopRcdVideo();
                        mVideoRcdBtn.setClickable(false);
                    }
                    mRcdVideoTime.setText(DateUtil.formatVideoLength(msg.arg1));
                    // bolMinSeconds turns true at the first tick with a count of 1 or more, and
                    // this class does not clear it again.
                    if (mRcdTime >= 1 && !bolMinSeconds) {
                        bolMinSeconds = true;
                    }
                    break;
                case 1:
                    // Progress is shown as at most 99 percent, so 100 appears only with message 2.
                    tvCompressTips.setText("压缩中 (" + (msg.arg1 < 100 ? msg.arg1 : 99) + "%)");
                    break;
                case 2:
                    Log.e("", "trace.videocaptureactivity.mHandler2");
                    tvCompressTips.setText("压缩中 (100%)");
                    clearCompressAnim();
                    AppApplication.getApp().setVedioFileName(mVideoName);
                    // The record controls are hidden and the send, play and size views are shown.
                    // The button is made clickable again although it stays hidden.
                    mVideoRcdBtn.setVisibility(View.GONE);
                    mVideoRcdBtn.setClickable(true);
                    mRcdVideoIcon.setVisibility(View.GONE);
                    mRcdVideoTime.setVisibility(View.GONE);
                    mVideoSend.setVisibility(View.VISIBLE);
                    mRcdVideoPlay.setVisibility(View.VISIBLE);
                    mRcdVideoSize.setVisibility(View.VISIBLE);

                    // The duration is taken from the finished .mp4 in whole seconds, so 14750 ms
                    // gives 14. If the player throws, mRcdTime keeps the last tick count.
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(videoPath + mVideoName + ".mp4");
                        mediaPlayer.prepare();
                        Log.e("", "trace.videocaptureactivity.mHandler2.duration1=" + mediaPlayer.getDuration());
                        mRcdTime = mediaPlayer.getDuration() / 1000;
                        Log.e("", "trace.videocaptureactivity.mHandler2.duration2=" + mRcdTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFileLength = new File(videoPath + mVideoName + ".mp4").length();
                    // Size is whole kilobytes shown as a double: 153900 bytes gives 150, then
                    // "150.0kb".
                    mRcdVideoSize.setText(DateUtil.formatVideoLength(mRcdTime) + "   " + mFileLength / 1024 * 1.0 + "kb");
                    // isRecordOk stops onResume from reopening the preview and switches quit's
                    // dialog text.
                    isRecordOk = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示压缩动画.
     */
    private void showCompressAnim() {
        Animation compressAnim = AnimationUtils.loadAnimation(this,
                R.anim.video_pack_loading);
        ivCompressLoading.startAnimation(compressAnim);
        llCompress.setVisibility(View.VISIBLE);

    }

    /**
     * 清除压缩动画.
     */
    private void clearCompressAnim() {
        ivCompressLoading.clearAnimation();
        llCompress.setVisibility(View.GONE);
    }

    /**
     * 返回操作.
     */
    private void quit() {
        // 退出提示：开始录制后退出时弹框确认
        int resId = R.string.video_capture_compress_quit;
        // With no take started, the screen closes at once. Otherwise the user must confirm: the
        // message is the compress text until compression has set isRecordOk, then the finish text.
        if (!isRecord) {
            finish();
            isFinish = true;
        } else {
            if (isRecordOk) {
                resId = R.string.video_capture_finish_quit;
            }
            new AlertDialog.Builder(VideoCaptureActivity.this)
                    .setMessage(resId)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Only the positive button closes the screen; the negative
                                    // button just dismisses the dialog.
                                    finish();
                                    isFinish = true;
                                    Log.e("", "trace.videocaptureactivity.quit");
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    @Override
    protected void onPause() {
        Log.e("camera", "trace.videocaptureactivity.onpause=isFinish=" + isFinish + "|isRecording=" + isRecording +
                "|isRecord=" + isRecord);
        super.onPause();
        // Every finish() call here is followed at once by setting isFinish, so the flag is already
        // true when this runs. It separates a real exit from the app going to the background.
        if (isFinish) {
            // Leaving mid-capture discards the take without compressing it.
            if (isRecording) {
                clearRcdState();
                mPreviewLayout.removeAllViews();
            } else {
                // 退出采集
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCameraPreview.stop();
                    releaseCamera();
                }
            }
        } else {
            // Going to the background mid-capture keeps the take: it is stopped and compressed
            // instead of dropped.
            if (isRecording) {
                stopRcdVideo();
                mVideoRcdBtn.setClickable(false);
            }
            // With no take started, the camera is released and the timer and animation are reset.
            // The preview views are then removed, and onResume rebuilds them because mCamera is
            // null.
            if (!isRecord) {
                clearRcdState();
            }
            // 移除所有view
            mPreviewLayout.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        Log.e("", "trace.videocaptureactivity.onresume");
        super.onResume();

        // 开启预览
        if (mCamera == null && !isRecordOk && !isRecord) {
            // The preview opens only when no camera is held, no take has started and none has
            // finished. So coming back from the player, or from the background after a take, keeps
            // the thumbnail showing.
            try {
                Log.e("", "trace.videocaptureactivity.onresume.in");
                initPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The activity registers itself as current on every resume.
        AppApplication.getApp().setCurrentActivity(this);
    }

    /**
     * Nulls mCamera after release, so later null checks and onResume treat the camera as closed.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both go through quit, which closes the screen or asks first.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            Log.e("", "trace.videocaptureactivity.onkey=" + keyCode + "|" + isRecordOk);
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // 返回按钮
            case android.R.id.home:
                quit();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

}
