/*
 * Shows a post's body as one list row: each line that begins with an image URL becomes an image
 * view, and every other line becomes a text view with clickable links. getView draws from the
 * shared drawable cache. On the first draw of a position, loadImg scans the raw content for image
 * URLs and starts background threads that fill the cache, either from ImageDownloader's bitmap
 * cache or through AsyncImageLoader. Each fill sends message 1 to the handler, whose
 * notifyDataSetChanged rebuilds the row with the new picture. A failed download is cached as a
 * placeholder and flagged in tupianfail, so it shows a failure image and is not fetched again.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.MyTextView;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.ImageShow;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description 精华 帖子内容适配器
 */
public class JinghuaContentAdapter extends BaseAdapter implements Runnable{

	private Context context;
    /**
     * Maps an image URL to the drawable to show for it. A failed download also gets an entry here
     * (the failure placeholder), so a non-null value only means the URL has finished, not that it
     * succeeded.
     */
    private Map<String, Drawable> hashMap = null;
    /**
     * Holds true for each URL whose download returned no image; putData2 checks it to swap in the
     * failure picture.
     */
    private Map<String, Boolean> tupianfail = null;
    /**
     * Marks positions whose content has already been scanned for image URLs. It is keyed by
     * position, not by post, so it must be cleared whenever the list changes.
     */
    private SparseBooleanArray isImgLoaded = null;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Target pixel width for wide images; it is set to 700 in the constructor, and heights are
     * scaled from it to keep the aspect ratio.
     */
    private int width=-1;
    int flag=-1;
    private List<PostBean> datas;
    /**
     * One rotation shared by every loading spinner this adapter creates.
     */
    private RotateAnimation animation;
    /**
     * Preferences file "login", read for the "isShow" switch and the "textSize" value.
     */
    private SharedPreferences sp=null;
    private Handler handler;

    public JinghuaContentAdapter(Context context,List<PostBean> datas){
        this.context = context;
        this.datas = datas;
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // The download threads write both maps while the UI thread reads them.
        hashMap = new ConcurrentHashMap<String, Drawable>();
        asyncImageLoader = new AsyncImageLoader();
        this.tupianfail=new ConcurrentHashMap<String, Boolean>();
        // The size is only an initial capacity; positions are added as rows are first drawn.
        this.isImgLoaded = new SparseBooleanArray(datas.size());
        width=700;
        // Spins a full turn about the view's own centre: the pivot is 0.5 of its width and 0.5 of
        // its height.
        animation = new RotateAnimation(0,360,
                RotateAnimation.RELATIVE_TO_SELF,0.5f,
                RotateAnimation.RELATIVE_TO_SELF,0.5f);
        animation.setInterpolator(new LinearInterpolator());//匀速 
        animation.setDuration(700);
        animation.setFillAfter(false);//true:图片停止在结束位置  
        // Runs the turn 1001 times at 700 ms each, about 700 seconds of spinning, so the spinner
        // keeps turning while a slow image loads.
        animation.setRepeatCount(1000);
        // The no-argument Handler binds to the looper of the thread that builds the adapter.
        // Messages sent from the download threads are therefore handled on that thread, where
        // touching the list is allowed.
        handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){

                    // Both cache-fill paths send 1: the ImageDownloader hit in loadImg and the
                    // callback in loadDrawable. Each one triggers a full redraw of the visible
                    // rows.
                    case 1:
                        Log.e("", "tupian chushihua  notify");
                        notifyDataSetChanged();
                        break;
                }
            }

        };
    }
    /**
     * Replaces the list and keeps the image cache; each position is scanned again for its new
     * content, and images already in the cache are not fetched again.
     */
    public void refreshDatas(List<PostBean> datas){
        this.datas =datas;
        isImgLoaded.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return datas.size();
    }
    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PostBean postBean=datas.get(position);
        LinearLayout contentLayout=new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(25, 20, 25, 20);
        contentLayout.setBackgroundColor(0xfff7f7f7);
        // Scans a position only once. The redraws caused by finished downloads come back through
        // here and skip straight to drawing.
        if(isImgLoaded==null||!isImgLoaded.get(position)){
            loadImg(postBean,position);
        }
        String contentSetting;
        // When "isShow" is true the full stored content is drawn. Otherwise getContent first
        // removes the leading lines and the "--" and "※" lines.
        if (sp.getBoolean("isShow", false)) {
            contentSetting = postBean.getContent();
        } else {
            contentSetting = getContent(postBean.getContent());
        }
        putData2(contentLayout, hashMap, contentSetting);
        return contentLayout;

    }

    /**
     * 异步加载 帖子内容 中的图片
     * @param postBean
     * @param position  当前条目位置
     */
    private void loadImg(PostBean postBean,int position){
        // A line counts as an image when "http" starts within its first three characters and
        // Suffix finds an extension. The URL runs from "http" to just past the extension, so any
        // text after it on the line is dropped.
        String[] processString =postBean.getContent().split("\n");
        final List<String> lis=new ArrayList<String>();
        for (int i = 0; i < processString.length; i++) {
            String temp = processString[i];
            Log.e("", "tupianfujian  " + temp);
            int http = temp.indexOf("http");
            int position2 = Suffix(temp);
            if (http >= 0 && http < 3 && position2 >= 3) {
                Log.e("", "tupian url temp  " + temp);
                final String urlString = temp.substring(http,
                        position2);
                lis.add(urlString);
            }
        }
        // Set before the threads start, so the redraws they trigger do not rescan this position
        // and launch duplicate downloads.
        this.isImgLoaded.put(position, true);
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Skips any URL already in hashMap, including failures, so a URL shared by several
                // posts is fetched once unless two scans race before the first fill.
                for (String urlString : lis) {
                    if (hashMap.get(urlString) == null) {
                        // A hit in ImageDownloader's bitmap cache is wrapped and stored at once,
                        // without starting a network thread.
                        if(ImageDownloader.getBitmapFromCache(urlString)!=null){
                            Drawable drawable=new BitmapDrawable(ImageDownloader.getBitmapFromCache(urlString));
                            hashMap.put(urlString, drawable);
                            handler.sendEmptyMessage(1);
                        }else{
                            // Each cache miss gets its own thread. AsyncImageLoader delivers the
                            // result later through the callback in loadDrawable.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        loadDrawable(urlString);
                                        Thread.sleep(300);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("", "tupian chushihua  thread");
                                }
                            }).start();
                        }
                    }
                }
            }
        }).start();

    }
    private int Suffix(String temp) {
        int position = -1;
        int png = temp.indexOf("png");
        int jpg = temp.indexOf("jpg");
        int jpeg = temp.indexOf("jpeg");
        int bmp = temp.indexOf("bmp");
        int pcx = temp.indexOf("pcx");
        int gif = temp.indexOf("gif");
        if (jpeg > 0) {
            position = jpeg + 4;
        } else if (png > 0) {
            position = png + 3;
        } else if (jpg > 0) {
            position = jpg + 3;
        } else if (bmp > 0) {
            position = bmp + 3;
        } else if (pcx > 0) {
            position = pcx + 3;
        } else if (gif > 0) {
            position = gif + 3;
        }
        return position;
    }



    /**
     * The callback gets a null drawable when loading fails. The failure placeholder is then cached
     * under the URL, and the URL is flagged in tupianfail. Either way the row is redrawn through
     * message 1.
     */
    private void loadDrawable(final String urlString) {
        asyncImageLoader.loadDrawable(urlString, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable == null) {
                    Drawable dra=context.getResources().getDrawable(R.drawable.tupianfail);
                    hashMap.put(imageUrl, dra);
                    tupianfail.put(imageUrl, true);
                } else {
                    hashMap.put(imageUrl, imageDrawable);
                }
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Draws the content like putData2, but with simpler rules. Loaded images are stretched to
     * exactly width pixels wide. Images still loading show the wait drawable, which spins.
     * Clicking an image does nothing. Text defaults to size 13.
     */
    private void putData1(LinearLayout contentLayout,
                         Map<String, Drawable> drawables, String content) {
        String[] processString = content.split("\n");
        for (int i = 0; i < processString.length; i++) {
            String temp = processString[i];
            int http = temp.indexOf("http");
            int position = Suffix(temp);
            if (http >= 0 && http < 3 && position >= 3) {
                Log.e("",
                        "tupian url http " + http + " position  "
                                + "temp" + temp);
                String urlString = temp.substring(http,
                        position);
                Log.e("",
                        "tupian url stringurl " + urlString);
                Drawable drawable;
                boolean isdownok = false;
                boolean isdownfail = false;
                if (hashMap.get(urlString) != null) {
                    drawable = hashMap.get(urlString);
                    isdownok = true;
                    if (tupianfail.get(urlString) != null
                            && tupianfail.get(urlString)) {
                        isdownfail = true;
                    } else {
                        int imageWinth = drawable.getIntrinsicWidth();
                        int imageHeight = drawable.getIntrinsicHeight();
                        // Keeps the aspect ratio with integer maths. A 400×300 image becomes 700 ×
                        // 700*300/400 = 700×525.
                        drawable.setBounds(0, 0, width, width * imageHeight
                                / imageWinth);
                    }

                } else {
                    drawable = context.getResources().getDrawable(
                            R.drawable.wait);
                }
                ImageView imageView = new ImageView(context);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                if (isdownok) {
                    if (isdownfail) {

                        contentLayout.addView(imageView);

                    } else {
                        int imageWinth = drawable.getIntrinsicWidth();
                        int imageHeight = drawable.getIntrinsicHeight();
                        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                                width, width * imageHeight
                                / imageWinth);
                        // Each earlier line has added exactly one child, so index i equals the
                        // current child count, and the image is appended in line order.
                        contentLayout.addView(imageView, i, layout);
                    }

                } else {
                    imageView.setAnimation(animation);
                    contentLayout.addView(imageView);
                }
                imageView.setImageDrawable(drawable);

            } else {
                MyTextView textview=new MyTextView(context);
                textview.setText(temp);
                textview.setTextColor(Color.BLACK);
                textview.setTextSize(sp.getFloat("textSize", 13));
                Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
                Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN, "http://");
                textview.setMovementMethod(LinkMovementMethod.getInstance());
                contentLayout.addView(textview);
            }
        }
    }
    /**
     * Draws each line of content into contentLayout, in line order. Cached images are sized from
     * their density-scaled size. Uncached ones show a loading picture with a spinner. Failures
     * show a failure picture. Text lines use the size stored under "textSize", which defaults to
     * 16. The drawables argument is not read; images come from hashMap.
     */
    private void putData2(LinearLayout contentLayout,
                          Map<String, Drawable> drawables, String content) {
        String[] processString = content.split("\n");
        for (int i = 0; i < processString.length; i++) {
            String temp = processString[i];
            int http = temp.indexOf("http");
            int position = Suffix(temp);
            if (http >= 0 && http < 3 && position >= 3) {
                Log.e("",
                        "tupian url http " + http + " position  "
                                + "temp" + temp);
                final String urlString = temp.substring(http,
                        position);
                Log.e("",
                        "tupian url stringurl " + urlString);
                Drawable drawable;
                boolean isdownok = false;
                boolean isdownfail = false;
                // Tapping any image, loaded or not, opens ImageShow with the URL under
                // "imagename". The context must be an Activity, because the listener casts it to
                // turn off the transition animation.
                final ImageView imageView = new ImageView(context);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageIntent = new Intent(context, ImageShow.class);
                        imageIntent.putExtra("imagename",urlString);
                        context.startActivity(imageIntent);
                        ((Activity) context).overridePendingTransition( 0, 0);
                    }
                });
                // Cached case: the image is centred, and its size is set further down from the
                // drawable's own dimensions.
                if (hashMap.get(urlString) != null) {
                    LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.gravity= Gravity.CENTER_HORIZONTAL;
                    imageView.setLayoutParams(p);
                    drawable = hashMap.get(urlString);
                    isdownok = true;
                    if (tupianfail.get(urlString) != null
                            && tupianfail.get(urlString)) {
                        isdownfail = true;
                    }
                    imageView.setImageDrawable(drawable);
                    contentLayout.addView(imageView);
                } else {
                    // Not-yet-loaded case: a 640×360 box holds the loading picture in the centre
                    // and a 100×100 spinner offset by 100 left and 120 top margin. The next redraw
                    // replaces the box once the image is cached.
                    drawable = context.getResources().getDrawable(R.drawable.zmit_img_loading);
                    imageView.setImageDrawable(drawable);
                    ImageView loading=new ImageView(context);
                    loading.setImageResource(R.drawable.wait);
                    LinearLayout.LayoutParams p2=new LinearLayout.LayoutParams(640,360);
                    p2.gravity=Gravity.CENTER;
                    RelativeLayout relativeLayout=new RelativeLayout(context);
                    relativeLayout.setLayoutParams(p2);
                    RelativeLayout.LayoutParams pr=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pr.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(pr);
                    RelativeLayout.LayoutParams pl=new RelativeLayout.LayoutParams(100,100);
                    pl.setMargins(100,120,0,0);
                    loading.setLayoutParams(pl);
                    loading.setAnimation(animation);
                    relativeLayout.addView(imageView);
                    relativeLayout.addView(loading);
                    contentLayout.addView(relativeLayout);
                }
                if (isdownok) {
                    if (isdownfail) {
                        imageView.setImageResource(R.drawable.zmit_img_load_fail);
                    } else {
                        // Works out the on-screen size as the intrinsic size times the display
                        // density. Anything wider than 350 is scaled to width. For example,
                        // 400×300 at density 2 becomes 800×600, and then 700 × 700*600/800 =
                        // 700×525. A 150×100 image at density 2 stays 300×200.
                        float density = context.getResources().getDisplayMetrics().density;
                        int imageWinth = (int) (drawable.getIntrinsicWidth() * density);
                        int imageHeight = (int) (drawable.getIntrinsicHeight() * density);
                        imageView.setScaleType( ImageView.ScaleType.FIT_XY);
                        LinearLayout.LayoutParams layout;
                        if (350 < imageWinth) {
                            layout = new LinearLayout.LayoutParams(width,
                                    width* imageHeight / imageWinth);
                        } else {
                            layout = new LinearLayout.LayoutParams(
                                    imageWinth, imageHeight);
                        }
                        layout.gravity = Gravity.CENTER_HORIZONTAL;
                        layout.setMargins(0, 10, 0, 10);
                        imageView.setLayoutParams(layout);
                    }
                }
            } else {
                MyTextView textview = new MyTextView(context);
                textview.setText(temp);
                textview.setTextColor(Color.BLACK);
                textview.setTextSize(sp.getFloat("textSize", 16));
                textview.setLineSpacing(0, 1.5f);
                Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
                Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN, "http://");
                textview.setMovementMethod(LinkMovementMethod.getInstance());
                contentLayout.addView(textview);
            }
        }
    }
    /**
     * Sleeps 200 ms on whatever thread runs it, then asks the list to redraw its rows.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }
    /**
     * Drops the first four lines and every remaining line that starts with "--" or "※", and joins
     * the rest with newlines. Six lines "a b c d e --f" become "e\n". Content with four or fewer
     * lines gives "".
     */
    private String getContent(String content) {
        String[] contentStrs = content.split("\n");
        StringBuffer sb = new StringBuffer();
        for (int i = 4; i < contentStrs.length; i++) {
            if (!contentStrs[i].startsWith("--") && !contentStrs[i].startsWith("※")) {
                sb.append(contentStrs[i] + "\n");
            }
        }
        return sb.toString();
    }

}
