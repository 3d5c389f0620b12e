package com.pelredor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.taltevel.helper.ResUtils;

import java.io.File;

/**
 * The game's activity: its SurfaceView is the engine's window. It continues the launcher's logo,
 * covers the engine's loading with the wait screen and hands surface, keys, touches and the
 * accelerometer to the engine.
 */
public class SNativeActivity extends Activity {
    static final String[] libList = {"gnustl_shared", "openal", "compress", "script", "iconv", "ogg",
            "vorbis", "vorbisfile", "curl", "autoupdater", "speex", "mqcj"};

    public SWait vWait = null;
    public SLogoScreen logo = null;
    Handler hMainHandler = new Handler();
    int nLastLoadP = -1;

    SensorEventListener accListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            nativeAccel(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUtility.setup(this);
        // A second game activity in one process finds the engine loaded: its wait screen stays blank.
        final boolean bBlank = SUtility.bNativeEntered;
        SUtility.bNativeEntered = true;
        try {
            for (String libName : libList) {
                String libFile = SUtility.getLibPath() + File.separator + "lib" + libName + ".so";
                if (!(new File(libFile)).exists())
                    System.loadLibrary(libName);
                else
                    System.load(libFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        } catch (Error e) {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        }
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            SurfaceView vSurface = new SurfaceView(this);
            vSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    nativeSetSurface(holder.getSurface(), width, height);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    nativeSetSurface(null, 0, 0);
                }
            });
            setContentView(vSurface);
        } catch (Exception e) {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        } catch (Error e) {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        }
        SSDK.init(this, "");

        Intent intent = getIntent();
        if (intent != null && intent.getIntExtra("LogoShow", 0) == 1) {
            logo = new SLogoScreen(this, intent.getIntExtra("LogoState", 0), intent.getLongExtra("LogoTime", 0), true, new Runnable() {
                public void run() {
                    logo = null;
                    showWait(bBlank);
                }
            });
            logo.show();
        } else
            showWait(bBlank);
    }

    /**
     * Shows the wait screen and follows the engine's loading on it every 100 ms. The screen goes
     * once the engine is loaded and the bar has reached 100.
     */
    void showWait(boolean bBlank) {
        try {
            vWait = new SWait(this);
            vWait.show();
            if (bBlank)
                vWait.configureForBlank();
            hMainHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (vWait == null)
                            return;
                        int nLoadP = nativeLoadProgress();
                        // The bar moves only once the wait screen is laid out and its tiny game runs.
                        if (vWait.bUIPrepared && nLoadP != nLastLoadP) {
                            nLastLoadP = nLoadP;
                            vWait.setTxtP(nLoadP);
                        }
                        ProgressBar pProg = vWait.findViewById(ResUtils.getViewId("n_process"));
                        if (nLoadP >= 100 && (vWait.bForBlank || pProg.getProgress() >= 100))
                            hideWait();
                        else
                            hMainHandler.postDelayed(this, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        } catch (Error e) {
            e.printStackTrace();
            SUtility.appendLog(e.toString());
        }
    }

    void hideWait() {
        if (STinyGame.singleton != null)
            STinyGame.singleton.Stop();
        if (vWait != null)
            vWait.dismiss();
        vWait = null;
        Log.d("SOG", "wait screen done");
    }

    /**
     * Starts or stops the accelerometer; its values go to the engine.
     */
    public void reqAccSensor(boolean bOn) {
        try {
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (bOn)
                sm.registerListener(accListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            else
                sm.unregisterListener(accListener);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            return super.onKeyDown(keyCode, event);
        nativeKey(keyCode, event.getAction());
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            return super.onKeyUp(keyCode, event);
        nativeKey(keyCode, event.getAction());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nIdx = event.getActionIndex();
        nativeTouch(event.getActionMasked(), event.getPointerId(nIdx), event.getX(nIdx), event.getY(nIdx));
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SSDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SSDK.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SSDK.onConfigChged(newConfig);
    }

    static native void nativeSetSurface(android.view.Surface surface, int width, int height);

    static native int nativeLoadProgress();

    static native void nativeKey(int keyCode, int action);

    /** The text of the engine's text input (SVKeyboard), once the input closes. */
    static native void nativeInput(String text);

    static native void nativeTouch(int action, int pointerId, float x, float y);

    static native void nativeAccel(float x, float y, float z);
}
