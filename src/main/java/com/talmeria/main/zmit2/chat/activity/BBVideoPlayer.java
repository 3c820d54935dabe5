/*
 * Plays a video either from a local file or from a URL. A remote video is first looked for in a
 * cache directory under a name derived from the URL. If it is not cached, it is downloaded in full
 * by a DownloadTask and then played from the cache. The download and the UI exchange only mHandler
 * messages: a once-a-second tick shows readSize against mediaLength in the toolbar text,
 * CACHE_VIDEO_END starts playback of the finished file, and the error codes delete the cache file,
 * show a message and close the screen. Leaving by the back key or the home arrow before
 * isDownloadFinish is set removes the cache file, while a finished cache is kept for later
 * replays.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talmeria.forum.R;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.http.JiaoyouAsyncTask;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BBVideoPlayer extends MBaseActivity{
        
        /**
         * Message codes handled by mHandler; download and sendMsg post them from the DownloadTask.
         */
        private final static int VIDEO_STATE_UPDATE = 0;
        private final static int CACHE_VIDEO_READY = 1;
        private final static int CACHE_VIDEO_UPDATE = 2;
        private final static int CACHE_VIDEO_END = 3;
        private final static int PLAY_ERROR = 4;
        private final static int NETWORK_ERROR = 5;
        private final static int SERVER_BUSY = 6;
        
        private final static int READY_BUFF = 10 * 1024;
        private final static int CACHE_BUFF = 5 * 1024;
        private ProgressDialog progressDialog = null;
        private boolean isready = false;//是否缓存够
        private boolean iserror = false;//是否出错
        private int errorCnt = 0;//播放错误重试计数器 
        /**
         * The playback position in ms, recorded by the progress tick while the video plays. The
         * prepared listener seeks to it whenever a new source starts, and completion resets it to
         * 0.
         */
        private int curPosition = 0;
        /**
         * mediaLength is the expected byte count and readSize the bytes written so far. The tick
         * turns them into a percentage: for example, 2,500,000 of 10,000,000 shows 25.00.
         */
        private long mediaLength = 0l;
        private long readSize = 0l;
        private final String VIDEO_SUFFIX = ".mp4";
        private String cacheFilePath;
        /**
         * Set once the file to play is complete on disk; it decides whether leaving the screen
         * deletes the cache file.
         */
        private boolean isDownloadFinish = false;
        private Boolean isLocal;
        
        private TextView tvcache;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.bbvideoplayer);//初始化布局
                findViews();
                init();//初始化操作
                // init may already have called finish for a missing path, and this check keeps
                // playVideo from running in that case.
                if (!isFinishing()) {
                        playVideo();//播放视频
                }
        }
        
        private VideoView mVideoView;
        private String filePath;
        
        private void findViews() {
                android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
                mToolbar.setTitle("视频播放");
                setSupportActionBar(mToolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回箭头  
                android.graphics.drawable.Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            mVideoView = (VideoView) findViewById(R.id.bbvideoview);
            tvcache = (TextView) findViewById(R.id.toolbar_right_text);
        }

        private void init() {
                filePath = getIntent().getStringExtra("filepath");//视频地址
                isLocal = getIntent().getBooleanExtra("islocal", false);//是否本地视频
                Log.e("", "oplain.bbvideoplayer.filePath=" + filePath);
                if (filePath == null) {
                        SystemUtil.ToastMessageShort(R.string.video_file_not_exist);
                        finish();//关闭活动
                } else {
                        // A missing local file also finishes the screen, but setup continues;
                        // playback is then skipped by the isFinishing check in onCreate.
                        if (isLocal && !new File(filePath).exists()) {
                                SystemUtil.ToastMessageShort(R.string.video_file_not_exist);
                                finish();
                        }
                        MediaController mediaController = new MediaController(this);
                        //设置VideoView的MediaController
                        mVideoView.setMediaController(mediaController);
                        //准备完成监听
                        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                        // Seeking before start lets a newly set source resume at
                                        // the last position the tick recorded.
                                        mVideoView.seekTo(curPosition);
                                        mp.start();//播放视频
                                }
                        });
                        //完成监听 
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                        // Reset so that the next prepare starts from the
                                        // beginning.
                                        curPosition = 0;
                                        mVideoView.pause();
                                }
                        });
                        //错误监听
                        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                        Log.e("", "oplain.bbvideoplayer.errorlistener");
                                        if (!isDownloadFinish) //下载没完成就出错了，直接删除本地文件，播放完成不做处理，可反复播放
                                                deleteLocalFile();
                                        // Returning true marks the error as handled, so VideoView
                                        // neither shows its own error dialog nor calls the
                                        // completion listener.
                                        return true;//true: finish messages.
                                }
                        });
                        
                }
        }


        public void click(View v) {
                switch (v.getId()) {
                default:
                        break;
                }
        }
        
        private void showProgressDialog() {
        	// The dialog is shown through mHandler so callers on any thread can use it, and the
        	// null check keeps at most one dialog open.
        	mHandler.post(new Runnable() {
                    public void run() {
                            if (progressDialog == null) {
                                    progressDialog = ProgressDialog.show(BBVideoPlayer.this,
                                                    "\ufffd\ufffd\u01b5\ufffd\ufffd\ufffd\ufffd",
                                                    "\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd ...", true, false);
                            }
                    }
            });
        }
        
        private void dismissProgressDialog() {
        	mHandler.post(new Runnable() {
                    public void run() {
                            if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                            }
                    }
            });
        }
        
        private void playVideo() {
                // There are three paths: an existing local file plays directly, a remote video
                // already in the cache plays from there, and anything else is downloaded.
                if (isLocal && new File(filePath).exists()) {
                        isDownloadFinish = true;
                        mVideoView.setVideoPath(filePath);
                        mVideoView.start();
                } else {
                        //本地有则播放本地，无则下载
                        if(!isLocal) {
                                // The cache name is the video directory, plus the first element
                                // ShortText returns for the URL, plus ".mp4".
                                cacheFilePath = SystemUtil.getVideoDirExceptChat()
                                                + SystemUtil.ShortText(filePath)[0] + VIDEO_SUFFIX;
                                if (new File(cacheFilePath).exists()) {
                                        isDownloadFinish = true;
                                        mVideoView.setVideoPath(cacheFilePath);
                                        mVideoView.start();
                                        return;
                                }
                        }
                        new DownloadTask().execute();
                }
        }
        /**
         * The handler is created with the activity on the main thread, so every message below is
         * handled on that thread.
         */
        private final Handler mHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                        // What the download sends after the screen has closed is dropped.
                        if (isFinishing() || isDestroyed())
                                return;
                        switch (msg.what) {
                        case VIDEO_STATE_UPDATE:
                        		// The tick is only started after download has checked that
                        		// mediaLength is not 0, so this division has a nonzero divisor.
                        		double cachepercent = readSize * 100.00 / mediaLength * 1.00;
                                String txt = String.format("\ufffd\u047b\ufffd\ufffd\ufffd: [%.2f%%]", cachepercent);
                                if (mVideoView.isPlaying())
                                        curPosition = mVideoView.getCurrentPosition();
                                tvcache.setText(txt);
                                // The tick re-posts itself every second until onDestroy clears the
                                // handler's queue.
                                mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
                                break;
                        case CACHE_VIDEO_READY:
                                isready = true;
                                Log.e("", "oplain.bb.videoready=" + cacheFilePath);
                                mVideoView.setVideoPath(cacheFilePath);

                                mVideoView.start();
                                break;

                        case CACHE_VIDEO_UPDATE:
                                if (iserror) {
                                        mVideoView.setVideoPath(cacheFilePath);
                                        mVideoView.start();
                                        iserror = false;
                                }
                                break;
                        case CACHE_VIDEO_END:
                        		// The download finished, so the cached file is played; the
                        		// prepared listener seeks to curPosition.
                        		tvcache.setText("\ufffd\u047b\ufffd\ufffd\ufffd: [100.00%]");
                                mVideoView.setVideoPath(cacheFilePath);
                                mVideoView.start();
                                iserror = false;
                                break;
                        case PLAY_ERROR:
                                deleteLocalFile();
                                // msg.obj holds the text that sendMsg looked up from a string
                                // resource.
                                Toast.makeText(BBVideoPlayer.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        case NETWORK_ERROR:
                                deleteLocalFile();
                                SystemUtil.ToastMessageShort(R.string.network_bad);
                                finish();
                                break;
                        case SERVER_BUSY:
                                deleteLocalFile();
                                Log.e("", "oplain.bbvideoplayer.serverbusy");
                                SystemUtil.ToastMessageShort(R.string.server_busy);
                                finish();
                                break;
                        }
                        super.handleMessage(msg);
                }
        };
        
        private void download() {
                // Without a network the method ends here; no message reaches mHandler, so the
                // screen stays open showing the 0.00% text.
                if (!SystemUtil.isNetWorkOk(this)) {
                        SystemUtil.ToastMessageLong(R.string.network_bad);
                        return;
                }
                InputStream is = null;
                FileOutputStream out = null;
                // The download is written under a name of its own and takes the cache name only
                // when it is complete, so a partial file is never played as the cache.
                File videoFile = new File(cacheFilePath + ".part");
                try {
                        // A part left by an earlier, broken download is dropped: the request asks
                        // for the whole file, so readSize starts at 0.
                        videoFile.delete();
                        videoFile.createNewFile();//新建文件
                        readSize = videoFile.length();//已有文件长度
                        out = new FileOutputStream(videoFile, true);//文件以追加形式写 
                        //创建HTTP相关类
                        BasicHttpParams httpParams = new BasicHttpParams();
                        // The connection timeout is 5 s and the read timeout 30 s; a timeout
                        // throws, and the catch below reports it as network_bad.
                        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                        //设置读取超时
                        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
                        //创建HttpClient
                        DefaultHttpClient client = new DefaultHttpClient(httpParams);
                        //用于带cookie访问
                        client.setCookieStore(AppApplication.getApp().getCookieStore());
                        HttpGet httpGet = new HttpGet(filePath);
                        HttpResponse response = client.execute(httpGet);

                        int status = response.getStatusLine().getStatusCode();
                        // Any status other than 200 sends NETWORK_ERROR, which deletes the cache
                        // file, shows a toast and closes the screen.
                        if (status != HttpStatus.SC_OK) {//200为正常连接
                                mHandler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                                HttpEntity entity = response.getEntity();
                                if (entity != null) {
                                        is = entity.getContent();//获取输入流
                                        mediaLength = entity.getContentLength();//获取内容长度
                                        Log.e("", "oplain.bbvideoplayer.len=" + mediaLength);
                                        // An empty body is reported as PLAY_ERROR with the
                                        // file_null text.
                                        if (mediaLength == 0) {
                                                sendMsg(R.string.file_null);
                                                return;
                                        }
                                        // With readSize at 0 after the reset above, this leaves
                                        // mediaLength equal to the content length.
                                        mediaLength += readSize;//实际文件大小
                                        byte[] bs = new byte[100 * 1024];//通过输入输出流进行读写
                                        int len = 0;
                                        // The tick starts only now, once mediaLength is known.
                                        mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);//启动定时任务
                                        // The download stops with the screen.
                                        while (!isFinishing() && !isDestroyed() && (len = is.read(bs)) != -1) {
                                                out.write(bs, 0, len);
                                                readSize += len;
                                        }
                                        // len is -1 only when the stream ended. Any other value
                                        // means the loop stopped because the screen is closing, so
                                        // the method returns without renaming.
                                        if (len != -1) {
                                                return;
                                        }
                                        // out is closed before the rename so every byte is written
                                        // to the .part file first; isDownloadFinish then reflects
                                        // whether the rename succeeded.
                                        out.close();
                                        isDownloadFinish = videoFile.renameTo(new File(cacheFilePath));
                                        mHandler.sendEmptyMessage(CACHE_VIDEO_END);
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        sendMsg(R.string.network_bad);
                        return;
                } finally {
                        // On the success path out is already closed; closing a FileOutputStream
                        // again has no effect.
                        if (out != null)
                                try {
                                        out.close();
                                } catch (IOException e) {
                                }
                        if (is != null)
                                try {
                                        is.close();
                                } catch (IOException e) {
                                }
                }
        }
        
        private void sendMsg(int resId) {
                // Wraps a string resource in a PLAY_ERROR message; Message.obtain takes the
                // message from the shared pool.
                Message msg = Message.obtain();
                msg.what = PLAY_ERROR;
                msg.obj = getResources().getString(resId);
                mHandler.sendMessage(msg);
        }
        
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                //判断点击了返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back before the download has finished discards the cache file, so the
                        // next open downloads the video again.
                        if (!isDownloadFinish) //如果不是缓存的本地文件。下载没完成就取消，直接删除本地文件，播放完成不做处理，可反复播放 
                                deleteLocalFile();
                        finish();
                }
                return super.onKeyDown(keyCode, event);
        }
        
        
        
        private void deleteLocalFile() {
                // Removes the file at the cache name if it exists, so a later open of the same URL
                // downloads again instead of playing it.
                File file = new File(cacheFilePath);
                if (file.exists()) {
                        file.delete();
                }
        }
        

        
        /**
         * Runs download from doInBackground. The Bitmap result type carries nothing, since
         * doInBackground always returns null and onPostExecute does nothing.
         */
        class DownloadTask extends JiaoyouAsyncTask<String, Void, Bitmap> {
                public DownloadTask() {
                }
                @Override
                protected void onPreExecute() {
                        // Shows the starting 0.00% text before the download begins.
                        tvcache.setText("\ufffd\u047b\ufffd\ufffd\ufffd: [0.00%]");
                        super.onPreExecute();
                }
                @Override
                protected Bitmap doInBackground(String... params) {
                        download();
                        return null;
                }
                @Override
                protected void onPostExecute(Bitmap result) {
                }
        } 
        
        @Override
        protected void onDestroy() {
                // Ends the progress tick and the replays still queued for this screen.
                mHandler.removeCallbacksAndMessages(null);
                super.onDestroy();
        }

        protected void onResume() {
                 // Registers this screen as the application's current activity on every resume.
                 AppApplication.getApp().setCurrentActivity(this);
                 super.onResume();
        };
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean consumed = false;
                // The home arrow behaves like the back key: an unfinished cache is deleted and the
                // screen closes.
                if (item.getItemId() == android.R.id.home) {
                        if (!isDownloadFinish) //如果不是缓存的本地文件。下载没完成就取消，直接删除本地文件，播放完成不做处理，可反复播放 
                                deleteLocalFile();
                        finish();
                        consumed = true;
                } else {
                        consumed = super.onOptionsItemSelected(item);
                }
                return consumed;
        }
}
