/*
 * Splash activity that stores the screen size in shared static fields, fades its layout in, makes
 * a home-screen shortcut while a stored flag allows it, and then opens HomeIndexActivity. On API
 * 23 and above it first asks for READ_PHONE_STATE and then ACCESS_FINE_LOCATION. Control passes
 * from onCreate to the end of onResume's fade and then to onRequestPermissionsResult, and each of
 * these can call redirectTo. redirectTo sets AppApplication.isfirst, so a later onCreate in the
 * same process skips the splash. Three boolean flags are cleared when a request is sent and reset
 * in onStop, so each permission is not asked for again while its request is open. A denied
 * permission shows a dialog that leads to the app's settings page or closes the activity.
 */
package com.talmeria.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.model.MyLocation;
import com.talmeria.model.StaticString;
import com.talmeria.util.ShortcutUtil;

public class AppStart extends Activity {
    public static final String TAG = "AppStart";
    private static final float TARGET_HEAP_UTILIZATION = 0.75F;
    private MyLocation location;
    private LocationManager lm;
    String addressStr;
    private SharedPreferences.Editor editor;
    private boolean isShortCutCreated;
    private SharedPreferences sp;
    private View mLayout;

    // Request code for READ_PHONE_STATE.
    private static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Request codes link each requestPermissions call to its branch in onRequestPermissionsResult,
     * so each code must stay distinct.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    private static final int REQUEST_LOCATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The inflated root is kept in the field view because onResume runs the fade animation on
        // it.
        view = View.inflate(this, R.layout.start, null);
        setContentView(view);
        mLayout=findViewById(R.id.app_start_view);
        // 获得手机分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics go into static fields of StaticString, which the rest of the app shares.
        // dmWidth and SCREEN_WIDTH both receive the width in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        StaticString.dmWidth = dm.widthPixels;
        StaticString.dmHeight = dm.heightPixels;
        StaticString.density = dm.density;
        StaticString.SCREEN_WIDTH = dm.widthPixels;
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // The "config" key reads true on a fresh install, which means no shortcut has been made
        // yet. onResume writes false once it has created the shortcut.
        isShortCutCreated = sp.getBoolean("config", true);
        // isfirst is 1 only after redirectTo has run in this process, so a relaunch goes straight
        // to HomeIndexActivity. Because finish is called inside onCreate, the platform skips
        // onResume and its animation.
        if (AppApplication.isfirst == 1) {
            Log.e("shortcut","isfirst");
            Log.e("AppStart","执行onCreate的redirectTo();");
            redirectTo();
        }
        if (Build.VERSION.SDK_INT<=22){
        }
    }

    /**
     * Marks the splash as done for this process, opens the home screen and finishes, so the splash
     * does not stay on the back stack. It can be reached from onCreate, from the end of the fade,
     * and from two branches of the permission result.
     */
    private void redirectTo() {

        AppApplication.isfirst = 1;
        Intent intent = new Intent(this,
                HomeIndexActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting the flags lets the next onResume ask again. For example, the user may come
        // back from the settings page that the denial dialog opens.
        notRequestExternalStoragePermission=true;
        notRequestPhoneStatePermission=true;
        notRequestLocationPermission=true;
    }

    View view;
    /**
     * True while no storage request is open. requestExternalStoragePermission clears it.
     */
    private boolean notRequestExternalStoragePermission=true;
    @Override
    protected void onResume() {
        super.onResume();
        // Fades the whole layout from 30% to full opacity over 3000 ms. The shortcut step, the
        // permission checks and the redirect happen only when the fade ends, so the splash shows
        // for at least that long on each resume.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(3000L);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The shortcut is created only while the stored flag is still true, and false is
                // committed straight after, so it is made once unless the app data is cleared.
                if (isShortCutCreated) {
                    Log.e("shortcut","创建快捷方式");
                    ShortcutUtil.createShortCut(AppStart.this, R.drawable.ic_launcher, R.string.app_name);
                    editor=sp.edit();
                    editor.putBoolean("config", false);
                    editor.commit();
                }
                //针对6.0增加权限申请
                if (android.os.Build.VERSION.SDK_INT<=22){
                    // Up to API 22 permissions are granted at install time, so the activity
                    // redirects with no runtime check.
                    Log.e("AppStart","执行onResume的redirectTo();");
                    redirectTo();
                }else {
                    // Checks run in a fixed order: phone state first, then fine location, and the
                    // activity redirects only when both are granted. A missing permission is
                    // requested here, and the chain carries on in onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(AppStart.this,
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // The flag stops a second request while the system dialog is still open.
                        // It stays false from the request until onStop.
                        if (notRequestPhoneStatePermission){
                            requestReadPhoneStatePermission();
                        }
                    }else {
                        if (ActivityCompat.checkSelfPermission(AppStart.this,
                                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.checkSelfPermission(AppStart.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                if (notRequestLocationPermission){
                                    requestLocationPermission();
                                }

                            }else {
                                if (ActivityCompat.checkSelfPermission(AppStart.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    if (android.os.Build.VERSION.SDK_INT>22){
                                    }
                                    Log.i(TAG,"执行resume里的redirectTo()2");
                                    redirectTo();

                                }

                            }
                        }

            }

            }
            }
        });

    }
    /**
     * 请求外部存储读取权限。 REQUEST_WRITE_EXTERNAL_STORAGE
     */
    private void requestExternalStoragePermission() {
        Log.i(TAG, "ExternalStoragePermission permission has NOT been granted. Requesting permission.");
        // Clearing the flag first marks the request as open. Both branches send the same request
        // with REQUEST_WRITE_EXTERNAL_STORAGE, and the rationale check only changes what is
        // logged.
        notRequestExternalStoragePermission = false;
        if (ActivityCompat.shouldShowRequestPermissionRationale(AppStart.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(AppStart.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions(AppStart.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Works like the storage flag but for READ_PHONE_STATE. onResume reads it before it asks.
     */
    private boolean notRequestPhoneStatePermission=true;
    /**
     * 请求读取手机状态权限。 REQUEST_READ_PHONE_STATE
     */
    private void requestReadPhoneStatePermission() {
        Log.i(TAG, "ExternalStoragePermission permission has NOT been granted. Requesting permission.");
        // Cleared before the request, so a resume while the dialog is open does not ask twice. The
        // answer arrives in onRequestPermissionsResult under REQUEST_READ_PHONE_STATE.
        notRequestPhoneStatePermission = false;
        if (ActivityCompat.shouldShowRequestPermissionRationale(AppStart.this,
                Manifest.permission.READ_PHONE_STATE)) {
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(AppStart.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            ActivityCompat.requestPermissions(AppStart.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Guards the location request. It is read both in onResume and after phone state is granted.
     */
    private boolean notRequestLocationPermission=true;
    /**
     * 请求位置权限。 REQUEST_LOCATION
     */
    private void requestLocationPermission() {
        Log.i(TAG, "Location permission has NOT been granted. Requesting permission.");
        // Same pattern as the phone-state request. The answer comes back under REQUEST_LOCATION.
        notRequestLocationPermission = false;
        if (ActivityCompat.shouldShowRequestPermissionRationale(AppStart.this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "请求位置权限");

            ActivityCompat.requestPermissions(AppStart.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            ActivityCompat.requestPermissions(AppStart.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    //  权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Each branch acts only when grantResults holds exactly one entry, because every
            // request here asks for one permission. An empty array, which the platform returns
            // when a request is interrupted, matches no branch and leaves the splash on screen.
            if (requestCode == REQUEST_READ_PHONE_STATE) {
                Log.i(TAG,
                        "Received response for REQUEST_READ_PHONE_STATE permission request.");
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 读取手机状态的权限已经获得
                    Log.i(TAG, "REQUEST_READ_PHONE_STATE permission has now been granted.");
                    // Phone state is now granted, so the chain continues with location in the same
                    // order onResume uses, and it redirects at once if location is already held.
                    if (ActivityCompat.checkSelfPermission(AppStart.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (notRequestLocationPermission){
                            requestLocationPermission();
                        }

                    }else {
                        if (ActivityCompat.checkSelfPermission(AppStart.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG,"执行PHONE_STATE里的redirectTo()");
                            if (android.os.Build.VERSION.SDK_INT>22){
                            }
                            redirectTo();

                        }

                    }

                } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "REQUEST_READ_PHONE_STATE permission was NOT granted.");
                    // On denial, the dialog's positive button opens the system details page for
                    // the fixed package name, and its negative button closes the splash. Coming
                    // back from settings goes through onStop and onResume, which check again.
                    new MaterialDialog.Builder(this)
                            .title(R.string.permission_request)
                            .content(R.string.permission_content)
                            .positiveText(R.string.gotoset)
                            .negativeText(R.string.cancel1)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Uri packageURI = Uri.parse("package:" + "com.talmeria.forum");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    // NEW_TASK starts the settings page in its own task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 外部存储的权限已经获得
                    Log.i(TAG, "REQUEST_WRITE_EXTERNAL_STORAGE permission has now been granted.");
                } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "REQUEST_WRITE_EXTERNAL_STORAGE permission was NOT granted.");
                    // A storage denial shows the same dialog, but this settings intent carries no
                    // NEW_TASK flag.
                    new MaterialDialog.Builder(this)
                            .title(R.string.permission_request)
                            .content(R.string.permission_content)
                            .positiveText(R.string.gotoset)
                            .negativeText(R.string.cancel1)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Uri packageURI = Uri.parse("package:" + "com.talmeria.forum");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }else if (requestCode == REQUEST_LOCATION) {
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 位置权限已经获得
                    Log.i(TAG, "REQUEST_LOCATION permission has now been granted.");
                    // Location is last in the chain and is only requested once phone state is
                    // held, so granting it is enough to redirect.
                    Log.i(TAG,"执行REQUEST_LOCATION里的redirectTo()2");
                    if (android.os.Build.VERSION.SDK_INT>22){
                    }
                    redirectTo();

                } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "RREQUEST_LOCATION permission was NOT granted.");
                    // This dialog differs from the phone-state one only in its message text.
                    new MaterialDialog.Builder(this)
                            .title(R.string.permission_request)
                            .content(R.string.permission_location)
                            .positiveText(R.string.gotoset)
                            .negativeText(R.string.cancel1)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Uri packageURI = Uri.parse("package:" + "com.talmeria.forum");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }  else {
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

}
