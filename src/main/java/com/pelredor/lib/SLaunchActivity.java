package com.pelredor.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevel.helper.ResUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SLaunchActivity extends Activity {
    public final int SAT_LAUNCH_MSG_LIMIT = 20;
    public final int SAT_LOW_MEM_LINE_KB = 256*1024;
    public final int SAT_MIN_MEM_NEED_LOWLINE = 48*1024*1024;
    public final long SAT_MIN_MEM_WORNING_LOWLINE = 100*1024*1024;
    public final long SAT_MIN_MEM_INSTALL_LOWLINE = 774144L;
    public final int SAT_MIN_SCREEN_SIZE = 160;
    public final int SAT_LAUNCH_MSG_UPDATEPROCESS = 0;
    public final int SAT_LAUNCH_MSG_SHOW_DLG = 1;
    public final int SAT_LAUNCH_MSG_QUIT = 2;
    public final int SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT = 3;
    public final int SAT_LAUNCH_MSG_COMMENT_VISIBLE = 4;
    public final int SAT_LAUNCH_MSG_UPDATE_COMMENT_MSG = 5;
    public final int SAT_SHUTDOWN_CHKVIEW = 6;
    public final int SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS = 7;
    public final int SAT_LAUNCH_MSG_LAUNCHSHOW = 8;
    public final int SAT_LAUNCH_MSG_LAUNCHGAME = 9;
    public final int SAT_LAUNCH_MSG_PRELOAD = 10;
    public final int SAT_LAUNCH_HIDE_VERSIONTXT = 11;
    public final int SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED = 0;
    public final int SAT_LAUNCH_UPDATE_VERSION_STARTUPSUCESS = 1;
    public final int SAT_LAUNCH_UPDATE_VERSION_NONEEDUPDATE = 2;
    public final int SAT_LAUNCH_UPDATE_RESULT_FAILED = 0;
    public final int SAT_LAUNCH_UPDATE_RESULT_SUCESS = 1;
    public final int SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH = 2;
    public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON = 1;
    public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED = 0;
    public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF = 2;
    public final int SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE = 3;
    public final int SAT_UPDATER_DOWNLOAD_EVENT = 0;
    public final int SAT_UPDATER_UPDATE_EVENT = 1;
    public final int SAT_UPDATER_EVENT_FAILED = 0;
    public final int SAT_UPDATER_EVENT_START = 1;
    public final int SAT_UPDATER_EVENT_FILESTART = 2;
    public final int SAT_UPDATER_EVENT_UPDATE_SELF = 3;
    public final int SAT_UPDATER_EVENT_SUCESS = 4;
    public final int SAT_UPDATER_EVENT_USERABOART = 5;
    public final int SAT_UPDATER_EVENT_DOWNLOADWAIT = 6;
    public final int SAT_DOWNLOAD_FILESTAT = 2;
    public final int SAT_DOWNLOAD_EVENT_PROCESS = 3;
    public final int SAT_DOANLOAD_EVENT_FILE_END = 4;
    public final int SAT_MIN_KEEP_INSTALL_SPACE = 400*1024*1024;
    private final int SAT_PROGRESS_TIMER_INTERVAL = 50;

	private ImageView proimageStart;
	private ImageView proimageThumb;
	private TextView versionText;
	private TextView commonText;
	private ProgressBar progress;
	private ImageView proimagehead;
	private TextView smallprogressText;
	private TextView mainText;
	private int progressdest;
	private Timer progresstimer;
	
	private int SAT_MAX_SHOW_DOWNLOAD = 1;
	private String curload = "";
	private int curTotaldownload = 0;
	private int curTotalshowdownload = 0;
	private int curPerline = 0;
	private int curProcessDownload = 0;
	private long curProcessSpeed  = 0;
	private int progressrate;
	public String GPUVender = "";
	public String GPURender = "";
	public boolean GPUInfoReady = false;
	public int GLTryMaxr = 16;
	public int GLOG_CLEAN_LINE = 256*1024;
	public int GUPDATE_WARNING_LINE = 10;
	public String FilterURL = "";
	public String FilterURLCRC = "";
	public String UpdateTipsURL = "";
	public String UpdateTips = "";
	public String PkgName = "";
	public SVedioScreen vLogo = null;
	public boolean bUIPrepared = false;
	public boolean bScreenPrepared = false;
	public boolean bGamePrepared = false;
	public int SAT_BACK_WIDTH = 1280;
	public int SAT_BACK_HEIGHT = 720;
	public int SAT_DEFAULT_WAITTIME = 5000;
	public int SAT_MAX_WAITTIME = 60*60*1000;
	protected boolean isPausing = false;
	public String CurCommentTxt = "";
	public boolean bMultiInstFailed = false;
	public SurfaceView vPreinitSurface = null;
	public boolean bPreiniting = false;
	public boolean bForgroundLogoDone = false;
	public boolean bShowPrivacy = false;
	String agreedUser = "";
	
	class SUnityRender implements GLSurfaceView.Renderer{
		public SUnityRender(){
		}
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			try{
				GPURender = gl.glGetString(GL10.GL_RENDERER);
				GPUVender = gl.glGetString(GL10.GL_VENDOR);
			}catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}catch(Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}  

			try{
				Message msg = new Message();
				msg.what = SAT_SHUTDOWN_CHKVIEW;
				handler.sendMessage(msg);
			}catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}catch(Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString()); 
			}  
			GPUInfoReady = true;
		}
		
	}
	GLSurfaceView chkerView = null;
	private STinyGame shower = null;
	class ProgressAppendMsg{
		public String appendtxt;
		public int progressinterval;
		public boolean bForce;
	};
	private SLogoScreen logo = null;
	void refreshUpdateTips(){
		try{
			String inipath = SUtility.getDataPath() + File.separator + "updatetips.ini";
			SIniReader reader = new SIniReader(inipath,SSDK.Language);
			byte[] converts = reader.getValue("tips", "t0").getBytes();
			UpdateTips = EncodingUtils.getString(converts, "utf-8");
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}
	void reloadLauncherCfg(){ 
		 
		try{
			SharedPreferences localPref = getSharedPreferences("global", MODE_PRIVATE);
			SharedPreferences.Editor editor = localPref.edit();
			String dataPath = SUtility.getDataPath();
			String dmpURL = "";
			try{
				SIniReader reader = new SIniReader(dataPath + File.separator + "gamesettings.ini",SSDK.Language);
				dmpURL = reader.getValue("Game","DumpURL");
			}catch (IOException e) {
				Log.d("SOG Exception","dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}catch(Error e)
			{
				Log.d("SOG Exception","dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}  
			editor.putString("DumpURL", dmpURL);
			editor.commit();
			String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
			SIniReader reader = new SIniReader(cfgPath,SSDK.Language);
			FilterURL = reader.getValue("Cfg","Filter");
			FilterURLCRC = reader.getValue("Cfg", "FilterCRC");
			UpdateTipsURL = reader.getValue("Cfg","UpdateTips");
			PkgName = reader.getValue("Cfg", "OpName");
			if(PkgName == null)
				PkgName = "";
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}  
		   
	}

	public boolean chkInstallComplete(){
		try{
			String[]files = getAssets().list("res" + File.separator + "paks"); 
			if(files.length > 0){
				for(String s:files){
					String fileNameString = SUtility.getDataPath() + File.separator + "paks" + File.separator + s;
					File file = new File(fileNameString);
					if(!file.exists())
						return false;
				}
			}
			String filePathName = SUtility.getDataPath() + File.separator + "paklist.txt";
			File paklistFilePath = new File(filePathName);
			if(!paklistFilePath.exists())
				return false;
		}catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}catch (Error e1) {
			e1.printStackTrace();
			return true;
		}
		return true;
	}
	  
	  public boolean chkABIFull(String abi){
		  SUtility.SAT_DEFAULT_ABI = abi;
		  if(getApplicationInfo().nativeLibraryDir == null)
			  return false;
		  try{
			  String path = SUtility.getLibPath();
			  File destFolder = new File(path);
			  if(!destFolder.exists())
				  destFolder.mkdirs();
		  }catch (Exception e) {
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		} 
		if(!copyLibFile("libcompress.so",SUtility.getLibPath() + File.separator + "libcompress.so"))
		{
			updateUIProgress(ResUtils.getStringId("str_preparefailed"), 0, null, 0, true);
			Log.d("SOG Exception","copyLIBFile failed:libcompress.so");
			SUtility.appendLog("copyLIBFile failed:libcompress.so");
			return false;
		} 
		if(!copyLibFile("libgnustl_shared.so",SUtility.getLibPath() + File.separator + "libgnustl_shared.so"))
		{
			updateUIProgress(ResUtils.getStringId("str_preparefailed"), 0, null, 0, true);
			Log.d("SOG Exception","copyLIBFile failed:libgnustl_shared.so");
			SUtility.appendLog("copyLIBFile failed:libgnustl_shared.so");
			return false;
		} 
		return true;
	}
	  
	protected boolean safeCopyFile(String srcFilePath,String dstFilePath)
	{
		try{
			SUtility.safeDeleteFile(dstFilePath);
			Context context = getApplicationContext();
			if(context == null)
			{
				Log.d("Safe Copy file", "From:" + srcFilePath + " To:" + dstFilePath + " failed!");
				SUtility.appendLog("Copy lib file From:" + srcFilePath + " To:" + dstFilePath + " failed!");
				return false;
			} 
			
			InputStream is = new FileInputStream(srcFilePath); 
			OutputStream os = new BufferedOutputStream(new FileOutputStream(dstFilePath));
			int retLen;
			while((retLen = is.read(SUtility.buffer)) != -1)
				os.write(SUtility.buffer,0,retLen); 
			is.close();
			os.close();
			return true;
		}catch (Exception e) {
			 e.printStackTrace();
	         Log.d("Safe Copy failed", "From:" + srcFilePath + " To:" + dstFilePath + " failed!");
	         SUtility.appendLog("Copy assetfaile From:" + srcFilePath + " To:" + dstFilePath + " failed!");
	         SUtility.appendLog(e.toString());
	         return false;
		}catch (Error e) {
			e.printStackTrace();
	         Log.d("Copy assetfaile", "From:" + srcFilePath + " To:" + dstFilePath + " failed!");
	         SUtility.appendLog(e.toString());
	         return false;
		}
	} 
    protected boolean copyLibFile(String srcFile,String dstFilePath)
    {
		try{
			SUtility.safeDeleteFile(dstFilePath);
			Context context = getApplicationContext();
			if(context == null)
			{
				Log.d("Copy lib file", "From:" + srcFile + " To:" + dstFilePath + " failed!");
				SUtility.appendLog("Copy lib file From:" + srcFile + " To:" + dstFilePath + " failed!");
				return false;
			} 
			InputStream is = new FileInputStream(getApplicationInfo().nativeLibraryDir + File.separator + srcFile); 
			OutputStream os = new BufferedOutputStream(new FileOutputStream(dstFilePath));
			int retLen;
			while((retLen = is.read(SUtility.buffer)) != -1)
				os.write(SUtility.buffer,0,retLen); 
			is.close();
			os.close();
			return true;
		}catch (Exception e) {
			 e.printStackTrace();
	         Log.d("Copy assetfaile", "From:" + srcFile + " To:" + dstFilePath + " failed!");
	         SUtility.appendLog("Copy assetfaile From:" + srcFile + " To:" + dstFilePath + " failed!");
	         SUtility.appendLog(e.toString());
	         return false;
		}catch (Error e) {
			e.printStackTrace();
	         Log.d("Copy assetfaile", "From:" + srcFile + " To:" + dstFilePath + " failed!");
	         SUtility.appendLog(e.toString());
	         return false;
		}        
    } 
    private void chkFont(){
    	try{
	    	Context context = SUtility.gCurActivity;
	    	String host = SUtility.getDumpURL(context); 
	    	File srcFile = new File("/system/fonts");
	    	Log.d("SOG",String.format("Uploading:%s", host));
	    	File[] files = srcFile.listFiles();
	    	if(files.length == 0)
	    		return;
	    	for(int i = 0;i < files.length;i++){
	    		Log.d("SOG",files[i].getPath());
	    		SUtility.httpUpload(files[i].getPath(), host);
	    	}
    	}catch(Exception e){}catch(Error e){}
    }
	public void delayFinish(){
		try{
			if(logo != null){
				logo.dismiss();
				logo = null; 
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		} 
		 handler.postDelayed(new Runnable() {      
	            @Override      
	            public void run() {       
	                SLaunchActivity.this.finish();
	            }      
	        }, 3000); 
	}
	public void prepare(){
		try{
		Security.setProperty("networkaddress.cache.ttl" , String.valueOf(3));
		}catch(Exception e)
		{  
		}catch(Error e)
		{		}
	}
	public void prepareShow(){
		if(shower != null)
			return;
		if(bGamePrepared && bUIPrepared && bScreenPrepared){
			shower = new STinyGame();
			shower.Prepare(this,getWindow(),getWindow().findViewById(ResUtils.getViewId("show")),commonText);

            shower.Start();
            chkShowProgress();
            handler.postDelayed(new Runnable() {      
               @Override      
               public void run() {       
					findViewById(ResUtils.getViewId("mainframe")).setVisibility(View.VISIBLE);
               }      
           }, 200); 
		}
	}
	public boolean chkSupport(){
			try{
				ActivityManager manager = (ActivityManager)SUtility.gCurActivity.getSystemService(Context.ACTIVITY_SERVICE);	
				if(manager == null){
					updateUIProgress(ResUtils.getStringId("limit_normal"), -1,null, 0,true);
					return false;
				}
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD){
					updateUIProgress(ResUtils.getStringId("limit_system"), -1,null, 0,true);
					return false;
				}
	        	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo(); 
	        	manager.getMemoryInfo(memInfo); 
	        	Log.d("SOG_Check",String.format("TotalMem:%d AveMem:%d",SUtility.getTotalMemory(),memInfo.availMem));
	        	long nowSize = SUtility.getTotalMemory();
	        	long availMem = memInfo.availMem;
	        	if((nowSize > 0 && nowSize < SAT_LOW_MEM_LINE_KB && availMem > 0 && memInfo.availMem < SAT_MIN_MEM_NEED_LOWLINE)){
	        		updateUIProgress(ResUtils.getStringId("limit_mem"), -1,null, 0,true);
	        		SUtility.appendLog(String.format("TotalMem:%d AveMem:%d memory to low",SUtility.getTotalMemory(),memInfo.availMem));
	        	}

	    		DisplayMetrics dm = new DisplayMetrics();  
	    		WindowManager wm = getWindowManager();
	    		if(wm == null){
					updateUIProgress(ResUtils.getStringId("limit_normal"), -1,null, 0,true);
					return false;
				}
	    		Display display = wm.getDefaultDisplay();
	    		if(display == null){
					updateUIProgress(ResUtils.getStringId("limit_normal"), -1,null, 0,true);
					return false;
				}
	    		display.getMetrics(dm);
	    		if(dm.widthPixels < SAT_MIN_SCREEN_SIZE && dm.heightPixels < SAT_MIN_SCREEN_SIZE){
					updateUIProgress(ResUtils.getStringId("limit_normal"), -1,null, 0,true);
					return false;
				}
	        	ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
	        	if(configurationInfo == null)
	        	{
					updateUIProgress(ResUtils.getStringId("limit_normal"), -1,null, 0,true);
					return false;
	        	}
	        	boolean supportES2 = (configurationInfo.reqGlEsVersion >= 0x20000);
	        	if(supportES2 == false)
	        	{
	        		Log.d("GLESSupport","ES2 Failed");
	        		updateUIProgress(ResUtils.getStringId("limit_graphic"), -1,null, 0,true);
	        		return false;
	        	}
			}catch (Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				return false;
			}catch (Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				return false;
			}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (event.getRepeatCount() == 0){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	public void preLogoScreen(){
		if(logo == null){
			Activity activity = getParent();
			if(activity == null)
				activity = this; 
			logo = new SLogoScreen(activity, 1,0,true, new Runnable() {
				public void run() { 	
					bScreenPrepared = true;
					bForgroundLogoDone = true;
					prepareShow();
				}});
		}
		if(logo != null)
			logo.show();
	}
	Thread accThread; 
	public void excLauncher(){
		Log.d("SOG", String.format("excLauncher begin"));
			PrepareLauncher();
			accThread = new Thread(accRunnable);
			accThread.start();
	}
	public Runnable curunable = null;
	private long currunabletime = 0;
	public void PrepareLauncher(){ 
		try{		
			proimageThumb.bringToFront();
			AnimationDrawable drawable = (AnimationDrawable) proimageThumb.getDrawable();  
			int nThumbIstWidth = proimageThumb.getDrawable().getIntrinsicWidth(); 
			int nThumbIstHeight = proimageThumb.getDrawable().getIntrinsicHeight();
			int nStartWidth = proimageStart.getDrawable().getIntrinsicWidth();
			int nStartHeight = proimageStart.getDrawable().getIntrinsicHeight(); 
			drawable.start();
			progressdest = -1;
			progressrate = 1;
			progresstimer = null; 
			smallprogressText.setVisibility(View.VISIBLE);
	
					View root = findViewById(ResUtils.getViewId("mainframe"));
				    DisplayMetrics dm = SUtility.gCurActivity.getApplicationContext().getResources().getDisplayMetrics();
			        int nShowWidth = dm.widthPixels;
			        int nShowHeight = dm.heightPixels;
			        SUtility.chgViewWidth(root, nShowWidth);
					SUtility.chgViewHight(root, nShowHeight); 
					root.measure(0, 0);  
					int SceenX = nShowWidth;
					int SceenY = nShowHeight;
					int ShowDX = 0;
					int ShowDY = 0;
					// fit the back image ratio into the screen, centered
				    float fShowmultplier = (float)nShowWidth / nShowHeight;
				    float fTaransmutplier = (float)SAT_BACK_WIDTH / SAT_BACK_HEIGHT;
				    if (fShowmultplier>=fTaransmutplier){
				    	nShowWidth = nShowHeight * SAT_BACK_WIDTH/SAT_BACK_HEIGHT;
				    	ShowDX = (SceenX - nShowWidth)/2;
				    }else{
				    	nShowHeight = nShowWidth * SAT_BACK_HEIGHT/SAT_BACK_WIDTH;
				    	ShowDY = (SceenY - nShowHeight)/2;
				    }
				    View show = findViewById(ResUtils.getViewId("show"));
					SUtility.chgViewWidth(show, nShowWidth);	
					SUtility.chgViewHight(show, nShowHeight);
					show.measure(0, 0);
					SUtility.chgViewRXY(show, ShowDX, ShowDY);
			 
					View prg = findViewById(ResUtils.getViewId("smallprogress"));
					int nSmallPrgWidth = prg.getMeasuredWidth()*3/2;
						proimageThumb.measure(0, 0);
						int nThumbWidth = proimageThumb.getMeasuredWidth();
						proimageStart.measure(0, 0);
						nStartWidth = proimageStart.getMeasuredWidth();
						nStartHeight = proimageStart.getMeasuredHeight();
						proimagehead.measure(0, 0);
						int nProgressHead = proimagehead.getMeasuredWidth();
					if(nSmallPrgWidth < nThumbWidth)
						nSmallPrgWidth = nThumbWidth;
					if(nSmallPrgWidth < (nStartWidth + nProgressHead))
						nSmallPrgWidth = nStartWidth + nProgressHead;
					Log.d("SOG",String.format("nShowWidth:%d nShowHeight:%d SceenX:%d SceenY:%d ShowDX:%d ShowDY:%d nThumbWidth:%d nStartWidth:%d nSmallPrgWidth:%d nThumbIstWidth:%d nThumbIstHeight:%d nProgressHead:%d",
							nShowWidth,nShowHeight,SceenX,SceenY,ShowDX,ShowDY,nThumbWidth,nStartWidth,nSmallPrgWidth,nThumbIstWidth,nThumbIstHeight,nProgressHead));
					View pCommentTxt = findViewById(ResUtils.getViewId("commentTxt"));
					int nCommentTxtHeight = pCommentTxt.getMeasuredHeight();
					int nTxtPosPre =  552 * nShowHeight / 575;
					if(nShowHeight - nTxtPosPre < nCommentTxtHeight)
						nTxtPosPre = nShowHeight - nCommentTxtHeight;
					if((ShowDY + nTxtPosPre - nCommentTxtHeight + nStartHeight) > SceenY)
						nTxtPosPre = SceenY - nStartHeight + nCommentTxtHeight - ShowDY;
					int nPWith = nShowWidth - nSmallPrgWidth * 2;
					SUtility.chgViewWidth(pCommentTxt,nPWith);
					SUtility.chgViewRXY(pCommentTxt, ShowDX + nSmallPrgWidth , ShowDY + nTxtPosPre);
					Log.d("SOG",String.format("pCommentTxt nTxtPosPre:%d nCommonTxtPosX:%d",nTxtPosPre,nSmallPrgWidth));
					View progress = findViewById(ResUtils.getViewId("process"));
					int nMainTxtHeight = progress.getMeasuredHeight();
					int nProcesssY = nTxtPosPre  - nCommentTxtHeight;
					int progressX = nSmallPrgWidth;
					SUtility.chgViewWidth(progress, nPWith);
					SUtility.chgViewRXY(progress, ShowDX + nSmallPrgWidth,(ShowDY + nProcesssY)); 
					nThumbIstHeight = proimageThumb.getMeasuredHeight();
					SUtility.chgViewRXY(proimageThumb, ShowDX + nSmallPrgWidth - nThumbWidth*3/8, ShowDY + nProcesssY - nThumbIstHeight*35/100); 
				    SUtility.chgViewRXY(proimagehead,ShowDX + nSmallPrgWidth - nProgressHead , ShowDY + nProcesssY);
					SUtility.chgViewRXY(proimageStart, ShowDX + nSmallPrgWidth - nProgressHead - nStartWidth, ShowDY + nProcesssY - nStartHeight*30/100);
					SUtility.chgViewRXY(prg, ShowDX + nSmallPrgWidth + nPWith, ShowDY + nProcesssY);
					TextView txt = findViewById(ResUtils.getViewId("mainTxt"));
					SUtility.chgViewWidth(txt, nPWith);
					SUtility.chgViewRXY(txt, ShowDX + nSmallPrgWidth , (ShowDY + nProcesssY - nMainTxtHeight));
					Log.d("SOG",String.format("progressX:%d nProcesssY:%d nProgressWidth:%d nSmallPrgWidth:%d proimageThumbX:%d proimageStartX:%d",
						progressX,nProcesssY,nPWith,nSmallPrgWidth,ShowDX + nSmallPrgWidth - nThumbWidth*3/8,ShowDX + nSmallPrgWidth - nProgressHead - nStartWidth));
		}catch (Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch (Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());  
		}
	}

    @Override  
    protected void onDestroy() {   
        super.onDestroy();  
        if(shower != null){
        	shower.Stop();
        	shower = null;
        }
        if(needexit)
        {
        	SUtility.appendLog("safe out");
        	Log.d("sog_debug","SOG Safe out");
    		System.exit(0);
        }
    }
    private Runnable accRunnable = new Runnable(){
		@Override
		public void run() {    
			if(chkReinstall())
			{
				needexit = false;
				quit();
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("global", MODE_PRIVATE).edit();
			editor.putInt("UpdateApk", 0);
			editor.commit();
     		if(!chkSupport())
     		{
     			SUtility.GEnterWriteError("not support");
     			return;
     		}
			prepare();//set dns ttl = 3 sec

			if(!chkInstall()){
				SUtility.UploadReport();
				if(nLastProcStrId > 0) 
					showComMsg(ResUtils.getStringId("str_commit"), 0,ResUtils.getStringId("commsg_errortitle"), SUtility.gCurActivity.getResources().getString(nLastProcStrId));
		    	SComMessage.waitSel();
				return;
			}  
			try{
				if(!SUtility.GEnterIsDone()){
					JSONObject j = new JSONObject();
					j.put("event", "install done");
					SUtility.GEnterWriteLog(SUtility.enter_event_copydone, j);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}catch(Error e)
			{
				e.printStackTrace();
			}
			reloadLauncherCfg();
			preLog();
			SUtility.chkUploadingDmp();
			updateUIProgress(ResUtils.getStringId("prepareupdate_process"), 0,null, 0,false);
			
			while(SUtility.getNetState() == SUtility.SNET_NULL){
				Context pContext = getApplicationContext();
				if(pContext == null)
					return ;
				while((vLogo != null && vLogo.isShowing()) || (logo != null && logo.isShowing()))
					Thread.yield();
				showComMsg(ResUtils.getStringId("commsg_try"),ResUtils.getStringId("commsg_quit"), ResUtils.getStringId("commsg_errortitle"), pContext.getString(ResUtils.getStringId("commsg_nonetwork")));
		    	SComMessage.waitSel();
		    	if(SComMessage.selresult == SComMessage.SAT_COMMSG_SEL_CANCEL){
		    		SUtility.GEnterWriteError("user net cancel");
		    		needexit = true;
		    		quit();
		    		return ;
		    	}
			}
			
			int result = chkUpdate(); 
		
			try{
				if(!SUtility.GEnterIsDone()){
					JSONObject j = new JSONObject();
					j.put("event", "update done");
					j.put("finalres",result);
					SUtility.GEnterWriteLog(SUtility.enter_event_updatedone, j);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}catch(Error e)
			{
				e.printStackTrace();
			} 
			if(result == SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH)
			{
				launchSelf();
			}
			else if (result == SAT_LAUNCH_UPDATE_RESULT_SUCESS)
			{
				if(!SUtility.isDefaultABI()){
					SharedPreferences localPre = getSharedPreferences("global", MODE_PRIVATE); 
					SharedPreferences.Editor editor1 = localPre.edit();
					editor1.putBoolean("FullInstalled", true);
					editor1.commit();
				}
				try{
					chkUpdateCfg("filter.ini",SUtility.getDataPath() + File.separator + "filter.ini",FilterURL,FilterURLCRC, "filter.ini.crc",0);
				}catch(Exception e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}catch(Error e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}  
				launchGame();
			}else if(result == SAT_LAUNCH_UPDATE_RESULT_FAILED)
			{
				if(SUtility.getNetState() == SUtility.SNET_WIFI || !SUtility.GEnterIsDone())
					SUtility.UploadReport();
				updateUIProgress(ResUtils.getStringId("str_error"), 0,null, 0,true);
				if(SUtility.gNoticeView != null && SUtility.gNoticeView.getText().length() > 0)
					showComMsg(ResUtils.getStringId("str_commit"),0,ResUtils.getStringId("commsg_errortitle"),SUtility.gCurActivity.getString(ResUtils.getStringId("str_error")));
		    	SComMessage.waitSel(); 
			}
		}
    };
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SAT_LAUNCH_MSG_QUIT:
				{
					if(shower != null){
						shower.Stop();
						shower = null;
					}
					if(needexit)
					{
						SUtility.appendLog("SAT_LAUNCH_MSG_QUIT safe out");
						Log.d("sog_debug","SAT_LAUNCH_MSG_QUIT SOG Safe out");
			    		System.exit(0);
					}
					finish();
				}
				break;
				case SAT_LAUNCH_MSG_UPDATEPROCESS:
				{
					ProgressAppendMsg obj = (ProgressAppendMsg)msg.obj;
					boolean force = obj.bForce;
					if(obj == null)
						return ;
					String appendxt = obj.appendtxt;
					int progressinterval = obj.progressinterval;
					if(msg.arg1 != 0)//set str
					{
						Context context = getApplicationContext();
						if(context == null)
							break;
						String cmessage = context.getString(msg.arg1);
						if(appendxt != null)
							cmessage += " " + appendxt;
						if(cmessage.length() != 0 && !cmessage.equals(CurCommentTxt)){
							CurCommentTxt = cmessage;
							if(SUtility.gNoticeView.getVisibility() == View.INVISIBLE)
								SUtility.gNoticeView.setVisibility(View.VISIBLE);
							SUtility.gNoticeView.setText(cmessage);							
						}
					}
					
					moveProcess(msg.arg2,progressinterval);

				}
				break;
				case SAT_LAUNCH_MSG_LAUNCHSHOW:
				{
					bGamePrepared = true;
					prepareShow();
				}
				break;
				case SAT_LAUNCH_MSG_PRELOAD:
				{ 
					findViewById(ResUtils.getViewId("mainframe")).setVisibility(View.VISIBLE);
					chkShowProgress();
				}
				break;
				case SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT:
				{
					String txt = (String)msg.obj;
					versionText.setText(txt);
				}
				break;
				case SAT_LAUNCH_HIDE_VERSIONTXT:
				{
					versionText.setVisibility(View.INVISIBLE);
				}
				break;
				case SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS:
				{
					String txt = (String)msg.obj;
					smallprogressText.setText(txt);
				}
				break;
				case SAT_LAUNCH_MSG_LAUNCHGAME:
				{ 
								if(shower != null){
									shower.Stop();
									shower = null;
								}
								Intent intent = new Intent(getApplicationContext(),SNativeActivity.class); 
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							   intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.putExtras(getIntent()); 
							   if(logo != null && logo.curState != 2){
								   intent.putExtra("LogoShow", 1);
								   intent.putExtra("LogoState", logo.curState);
								   intent.putExtra("LogoTime", System.currentTimeMillis() - logo.startTime);
								   Log.d("PelreDor", String.format("Post Logotime:%d", System.currentTimeMillis() - logo.startTime));
							   }else
								   intent.putExtra("LogoShow", 0);
								startActivity(intent);
								delayFinish();
				}
				break;
				case SAT_LAUNCH_MSG_SHOW_DLG:
				try{
					AlertDialog.Builder dlg = (AlertDialog.Builder)msg.obj;
					if(dlg == null)
						return ;
					dlg.create().show();
				}catch (Exception e) { 
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}catch(Error e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				} 
				break;
			}
			super.handleMessage(msg);
		}
	};
	public void resetImageProgress(int nProgress){
		int nProcesssX = ((RelativeLayout.LayoutParams)progress.getLayoutParams()).leftMargin;
		int nProgressWidth = progress.getMeasuredWidth();
		int nThumbWidth = proimageThumb.getMeasuredWidth();
		int realProgress = nProcesssX + (nProgressWidth* nProgress)/100 - nThumbWidth/2;
		SUtility.chgViewRX(proimageThumb, realProgress);
	}

	private int lastP = 0;
	public void moveProcess(int nProgress,int progressinterval){
		if(nProgress < 0){
			progress.setVisibility(View.INVISIBLE);
			proimageThumb.setVisibility(View.INVISIBLE);
			proimageStart.setVisibility(View.INVISIBLE);
			proimagehead.setVisibility(View.INVISIBLE);
			return;
		}
		int nCurProgress = progress.getProgress();
		if(nCurProgress > nProgress)
		{
			if((nCurProgress - nProgress) < 10)//ignore progress diff
				return;
			progress.setProgress(100);
			resetImageProgress(100);
			long elapsed = 0;
			if(curunable != null){

				handler.removeCallbacks(curunable);
				curunable = null;
				elapsed = System.currentTimeMillis() - currunabletime;
			}
			progress.invalidate();
			long waitms = 100 - elapsed;
			if(waitms <= 0)
				waitms = 1;
			final int cmdTo = nProgress;
			final int cmdInterval  = progressinterval;
			curunable = new Runnable(){
				@Override
				public void run() {
					progress.setProgress(0);
					resetImageProgress(0);
					moveProcess(cmdTo,cmdInterval);
				}
			};
			handler.postDelayed(curunable,waitms);
			currunabletime = System.currentTimeMillis() - currunabletime;
			return;
		}
		
		int nProgressGap = nProgress - progress.getProgress();
		if(nProgressGap <= 0)
		{
			return;
		}
		if(progressinterval == 0){
			if(curunable != null){
				handler.removeCallbacks(curunable);
				curunable = null;
			}

			progress.setProgress(nProgress);
			resetImageProgress(nProgress);
			progress.invalidate();
			return ;
		}
		progressrate = 1;
		progressdest = nProgress;
		int nTimeInterval = progressinterval/nProgressGap;
		if(nTimeInterval == 0)
			nTimeInterval = 1;
		exeMoveProcess(progressdest,nTimeInterval);
	}
	
	public void exeMoveProcess(final int progressdest,final int nTimerInterval){
		if(progressdest < 0)
			return ;
		int nExeProgress = progress.getProgress() + progressrate;
		if(nExeProgress >= progressdest){
			setProgressRate(progressdest);
			return ;
		}

		setProgressRate(nExeProgress);
		if(curunable != null){
			handler.removeCallbacks(curunable);
			curunable = null;
		}
		curunable = new Runnable(){

			@Override
			public void run() {
				exeMoveProcess(progressdest,nTimerInterval);
			}
		};
		handler.postDelayed(curunable,nTimerInterval);
		currunabletime = System.currentTimeMillis() - currunabletime;
	}
	public boolean preLog(){
		try{
			File file = new File(SUtility.getLogPath());
			if(file.exists() && file.length() < GLOG_CLEAN_LINE)
				return true;
			FileOutputStream outputStream = new FileOutputStream(SUtility.getLogPath());
			outputStream.flush();
			outputStream.close();
		}catch (IOException e) {}catch (Error e) {}
		return true;
	}
	protected void chkShowProgress(){
		if(progress != null)
		{
			progress.setVisibility(View.VISIBLE);
			if(proimageThumb != null)
				proimageThumb.setVisibility(View.VISIBLE);
			if(proimageStart != null)
				proimageStart.setVisibility(View.VISIBLE);
			if(proimagehead != null)
				proimagehead.setVisibility(View.VISIBLE);
		}
	}
	protected void setProgressRate(int nProgress){
		progress.setProgress(nProgress);
		resetImageProgress(nProgress);
		progress.invalidate();
		Log.d("SOG",String.format("setProgressRate:%d",nProgress));
	}
	public boolean extractAssetData(String srcFile, String destFile) {
		return SUtility.extractAssetData(SUtility.gCurActivity, srcFile, destFile);
	}
	protected boolean copyAssetFile(String strFile,String dstFilePath)
	{
		return SUtility.copyAssetFile(SUtility.gCurActivity, strFile, dstFilePath);
	}
    protected boolean copyAssetDir(String fileName,String dstFilePath)
    {
    	try{
    		String[]asstFiles = getAssets().list(fileName);
    		if(asstFiles.length > 0){
    			for(String s:asstFiles){
    				if(!copyAssetDir(fileName + File.separator + s,dstFilePath + File.separator + s))
    					return false;
    			}
    			return true;
    		}else{
				int nTouchFlagPos = dstFilePath.lastIndexOf(File.separator);
				if(nTouchFlagPos >= 0){
					String dstFilePathDIR = dstFilePath.substring(0,nTouchFlagPos);
					File dstFileDIR = new File(dstFilePathDIR);
					if(!dstFileDIR.exists())
						dstFileDIR.mkdirs();
				}
				Log.d("DBM", String.format("asset copy from %s to %s", fileName,dstFilePath));
    			return copyAssetFile(fileName,dstFilePath);
    		}
			
    	}catch (Exception e) {
    		 e.printStackTrace();
		}catch (Error e) {
			 e.printStackTrace();
		}
    	return false;
    }
 
    @Override
	protected void onResume(){
    	super.onResume();
		isPausing = false;
    	if(vLogo != null)
    		vLogo.resume();
    }
    @Override
	protected void onPause(){
		super.onPause();
		isPausing = true;
		if(vLogo != null)
    		vLogo.suspend();

		if(!launchedgame && !SUtility.GEnterIsDone()){
			SUtility.handleEnterLeave(3*1000);
		}
	}  	
    public static int nLastProcStrId = 0;
	public void updateUIProgress(int nStr,int pro,String appendtxt,int pprogressinterval,boolean force){
		Message msg = new Message();
		nLastProcStrId = nStr;
		ProgressAppendMsg appendMsg = new ProgressAppendMsg();
		appendMsg.appendtxt = appendtxt;
		appendMsg.progressinterval = pprogressinterval;
		appendMsg.bForce = force;
		msg.what = SAT_LAUNCH_MSG_UPDATEPROCESS;
		msg.arg1 = nStr;
		msg.arg2 = pro;
		msg.obj = appendMsg;
		lastP = pro;
		handler.sendMessage(msg);
	}
	public void cmdComment(int cmd){
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_COMMENT_VISIBLE;
		msg.arg1 = cmd;
		handler.sendMessage(msg);
	}
	public void updateVersionTxt(String txt){
		Message msg = new Message();
		msg.what = SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT;
		msg.obj = txt;
		handler.sendMessage(msg);
	}
	public void hideVersionTxt(){
		Message msg = new Message();
		msg.what = SAT_LAUNCH_HIDE_VERSIONTXT;
		handler.sendMessage(msg);
	}
	public void updateSmallProTxt(String txt){
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS;
		msg.obj = txt;
		handler.sendMessage(msg);
	}
	public void launchShow(){
		Log.d("SOG","Ready to show Game");
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_LAUNCHSHOW;
		handler.sendMessage(msg);
	}
	public void launchPreShow(){
		Log.d("SOG","Ready to PreShow Game");
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_PRELOAD;
		handler.sendMessage(msg);
	}
	public void showComMsg(int pokstrid,int pcancelstrid,int ptitleid,String pMessage){
		if(SComMessage.getShowableContex(this) != null){
			AlertDialog.Builder builder = SComMessage.showComMessage(this, pokstrid, pcancelstrid, ptitleid, pMessage,false);
				builder.setCancelable(false);
				Message msg = new Message();
				msg.what = SAT_LAUNCH_MSG_SHOW_DLG;
				msg.arg1 = 0;
				msg.arg2 = 0;
				msg.obj = builder;
				handler.sendMessage(msg);
		}
	}

	public void quit(){
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_QUIT;
		handler.sendMessage(msg);
	}
	
	public boolean chkInstall(){
		boolean needReInstall = false;
		SharedPreferences localPref = getSharedPreferences("global", MODE_PRIVATE);
		boolean isRun = localPref.getBoolean("FirstRun", true);
		SUtility.bStopDetail  = false;
		if(isRun)
		{
			cmdComment(1);
			updateUIProgress(ResUtils.getStringId("firstrun_prepare"), 5,null, 50,false);
			String destFilePath = "";
			try{
				File safestore = getExternalFilesDir(null);
				if(safestore != null)
					destFilePath = safestore.getPath();
			}catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}catch(Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			
			SUtility.appendLog("Install:externPath:" + destFilePath);
			if(destFilePath.length() > 0){
				try{
					File dstFilePath = new File(destFilePath);
					if(!dstFilePath.exists()){
						dstFilePath.mkdirs();
					}
				}catch (Exception e) {
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}catch(Error e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}
			}
			long possibleSizeA = SUtility.getExternalStorageSize();
			
			String prePath = "";
			try{
				prePath = getFilesDir().getPath();
			}catch (Exception e) {
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}catch(Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			Log.d("Install:externPath:",destFilePath + String.format("Size:%d",possibleSizeA));
			SUtility.appendLog("Install:internelPath:" + prePath);
			long possibleSizeB = SUtility.getAvailableStorePath(prePath);
			Log.d("Install:internelPath:",prePath + String.format("Size:%d",possibleSizeB));
			String outerSD = SUtility.getExternalSDPath();
			if(outerSD.length() > 0){
				outerSD = outerSD + File.separator + "Android" + File.separator + "data" + File.separator + this.getPackageName();
				try{
					File dstFilePath = new File(outerSD);
					if(!dstFilePath.exists())
						dstFilePath.mkdirs();
				}catch(Exception e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
					outerSD = null;
				}catch(Error e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
					outerSD = null;
				}
			}
			long possibleSizeC = SUtility.getAvailableStorePath(outerSD);
			Log.d("MQSDK", "Install:outerSD:" + outerSD + String.format("Size:%d",possibleSizeC));
			if(destFilePath == null || destFilePath.length() <= 0 || possibleSizeA <= SAT_MIN_KEEP_INSTALL_SPACE){
				if(outerSD != null && outerSD.length() > 0 && possibleSizeC > SAT_MIN_KEEP_INSTALL_SPACE)
					destFilePath = outerSD;
				else if((prePath != null && prePath.length() > 0 && possibleSizeB > SAT_MIN_KEEP_INSTALL_SPACE) || destFilePath == null || destFilePath.length() <= 0)
					destFilePath = prePath;
			}
			Log.d("MQSDK", "FinalInstall Path:" + destFilePath);
			SUtility.appendLog("Install path:" + destFilePath);
			String libpath = (getFilesDir() != null ? getFilesDir().getPath() : destFilePath) + File.separator + "libs";
			String logPath = destFilePath + File.separator + "gameclient.log";
			SharedPreferences.Editor editor = localPref.edit();
			editor.putString("DataPath", destFilePath);
			editor.putString("LibPath", libpath);
			editor.putString("LogPath", logPath);
			editor.commit();
		}
		String dataPath = SUtility.getDataPath();
		String libPath = SUtility.getLibPath();
		int localVersionMaj = 0;
		int localVersionMin = 0;
		int localVersionRev = 0;
		int localVersionBuild = 0;
		boolean bHasLocalVersion = false;
		try{
			String verPath = dataPath + File.separator + "version.ini";
			File verFile = new File(verPath);
			bHasLocalVersion = verFile.exists();
			SIniReader reader = new SIniReader(verPath,SSDK.Language);
			localVersionMaj = Integer.parseInt( reader.getValue("Version", "AppVersionMajor"));
			localVersionMin = Integer.parseInt(reader.getValue("Version", "AppVersionMinor"));
			localVersionRev = Integer.parseInt(reader.getValue("Version", "AppVersionRevision"));
			
			localVersionBuild = Integer.parseInt(reader.getValue("Version", "AppVersionBuild"));
		}catch(Exception e )
		{
		}catch(Error e)
		{}
		InputStream is = null;
		int assetVersionMaj = 0;
		int assetVersionMin = 0;
		int assetVersionRev = 0;
		int assetVersionBuild = 0;
		int majorVersion = 0;
		int minorVersion = 0;
		int revisionVersion = 0;
		int buildVersion = 0;
		boolean invalidAssetVersion = false;
		try{  
			is = getApplicationContext().getResources().getAssets().open("version.ini"); 
			SIniReader reader = new SIniReader(is);
			assetVersionMaj = Integer.parseInt(reader.getValue("Version", "AppVersionMajor"));
			assetVersionMin = Integer.parseInt(reader.getValue("Version", "AppVersionMinor"));
			assetVersionRev = Integer.parseInt(reader.getValue("Version", "AppVersionRevision"));
			assetVersionBuild = Integer.parseInt(reader.getValue("Version", "AppVersionBuild"));
			majorVersion = Integer.parseInt(reader.getValue("Version", "MajorVersion"));
			minorVersion = Integer.parseInt(reader.getValue("Version", "MinorVersion"));
			revisionVersion = Integer.parseInt(reader.getValue("Version", "RevisionVersion"));
			buildVersion = Integer.parseInt(reader.getValue("Version", "BuildVersion"));
		}catch(Exception e )
		{
			invalidAssetVersion = true;
		}catch(Error e)
		{
			invalidAssetVersion = true;
		}
		if(invalidAssetVersion)
		{
			launchShow();
			return true;
		}
		needReInstall =(assetVersionMaj > localVersionMaj || (assetVersionMaj >= localVersionMaj && (assetVersionMin > localVersionMin || 
				(assetVersionMin >= localVersionMin && (assetVersionRev > localVersionRev || (assetVersionRev>=localVersionRev && assetVersionBuild > localVersionBuild))))));

		//if this version is old style , reinstall needed .
		boolean bOldStylePak = false;
		if(!isRun)
		{
			try{
				String dataFilePath = SUtility.getDataPath() + File.separator + "launcher.cfg";
				SIniReader reader = new SIniReader(dataFilePath,SSDK.Language);
				String cfgGameresURL = reader.getValue("Cfg","GameResUrl");
				if(cfgGameresURL == null || cfgGameresURL.length() == 0)
				{
					bOldStylePak = true;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}catch(Error e)
			{
				e.printStackTrace();
			}
		} 
		if(bOldStylePak == false)
			Log.d("DBM", "new style pak used");
		else 
			Log.d("DBM", "old style pak used");
		needReInstall = isRun || ((needReInstall && bOldStylePak) || !bHasLocalVersion);
		if(needReInstall == false)
		{
			if(bHasLocalVersion)
			{
				boolean installTestResult = !chkInstallComplete();
				if(installTestResult)
				{
					showComMsg(ResUtils.getStringId("str_commit"), 0,ResUtils.getStringId("str_broken"),SUtility.gCurActivity.getResources().getString(ResUtils.getStringId("str_filefailed")));
		        	SComMessage.waitSel();
				}
				needReInstall = installTestResult;
			}
		} 
		if(needReInstall){
			SUtility.appendLog("InstallBegin");
			if(bHasLocalVersion){
				File userDir = new File(dataPath);
				if(userDir.exists()){
					SUtility.deleteDirectory(userDir,"users",false);
					try{
						Thread.sleep(1000);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				if(!userDir.exists())
					userDir.mkdirs();
			}
			String destPath = dataPath + File.separator + "launcher.cfg";
			if(!copyAssetFile("launcher.cfg", destPath)){

				SUtility.appendLog("launcher.cfg copy failed");
				updateUIProgress(ResUtils.getStringId("str_basefailed"), 0,null, 0,true);
				SUtility.GEnterWriteError("launcher.cfg copy failed");
				return false;
			} 
			String prefix = SUtility.getABIPerfix();
			String verStr = String.format("%d.%d.%d.%d",majorVersion,minorVersion,revisionVersion,buildVersion);
			Log.d("ABI1:",Build.CPU_ABI);
			Log.d("ABI2:",Build.CPU_ABI2);
			Log.d("Choose ABI:", prefix);
			boolean fullInstall = prefix.equals(SUtility.SAT_DEFAULT_ABI);
			if(!fullInstall){//if ABI Switched , we must fullInstall again
				launchPreShow();
				if(!prepareABI(dataPath, prefix, libPath, verStr)){
					SUtility.appendLog("prepareABI failed");
					updateUIProgress(ResUtils.getStringId("abierror"), 5,null, 50,true);
					SUtility.GEnterWriteError("prepareABI failed");
					return false;
				}
			}
			
			if(!fixLoadLibrary("gnustl_shared")){
				Log.d("SOG Exception","Load gnustl_shared");
				SUtility.appendLog("gnustl_shared failed");
				SUtility.GEnterWriteError("gnustl_shared failed");
				updateUIProgress(ResUtils.getStringId("str_modulefailed"), 5,null, 50,true);
			    return false;
			}
			if(!fixLoadLibrary("compress")){
				Log.d("SOG Exception","Load compress");
				SUtility.appendLog("Load compress failed");
				SUtility.GEnterWriteError("Load compress failed");
				updateUIProgress(ResUtils.getStringId("str_modulefailed"), 5,null, 50,true);
				return false;
			}
	
			updateUIProgress(ResUtils.getStringId("firstrun_prepare"), 15,null, 100,false);
			
			if(!extractAssetData("base/resbase.spk", dataPath)){
				Log.d("SOG Exception","Load asset" + dataPath);
				SUtility.appendLog("copy resbase assets failed");
			}
			launchShow();
			if(fullInstall)
			{
				if(!extractAssetData("lib.spk", libPath)){
					Log.d("SOG Exception","Load asset" + libPath);
					SUtility.appendLog("copy lib assets failed");
					SUtility.GEnterWriteError("copy lib assets failed");
					updateUIProgress(ResUtils.getStringId("str_modulefailed"), 0,null, 0,true);
				    return false;
				}
				if(!extractAssetData("libbase.spk", libPath)){
					Log.d("SOG Exception","Load asset" + libPath);
					SUtility.appendLog("copy libbase assets failed");
				}
			}
			
			updateUIProgress(ResUtils.getStringId("firstrun_prepare"), 20,null, 500,false);

			try{
				File codeCacheFile = new File(dataPath);
				if(!codeCacheFile.exists())
					codeCacheFile.mkdirs();
				updateUIProgress(ResUtils.getStringId("firstrun_prepare"), 95,null, 10*1000,false);
				Log.d("sog",String.format("Inst prepare for TotalMem:%d KB",SUtility.getTotalMemory()));
				if(!copyAssetDir("res",dataPath)){
					updateUIProgress(ResUtils.getStringId("str_uncompressfailed"), 0,null, 0,true);
					SUtility.GEnterWriteError("copy assetdata failed");
					return false;
				}
			}catch (Exception e) {
				Log.d("SOG Exception","uncompress failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				updateUIProgress(ResUtils.getStringId("str_uncompressfailed"), 0,null, 0,true);
				return false;
			}catch(Error e)
			{
				Log.d("SOG Exception","uncompress failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				updateUIProgress(ResUtils.getStringId("str_uncompressfailed"), 0,null, 0,true);
				return false;
			}
			{
				if(!copyAssetFile("version.ini",  dataPath + File.separator + "version.ini")){
					updateUIProgress(ResUtils.getStringId("str_preparefailed"), 0,null, 0,true);

					Log.d("SOG Exception","copyAssetFile failed:version.ini");
					SUtility.appendLog("copyAssetFile failed:version.ini");
					SUtility.GEnterWriteError("copyAssetFile failed:version.ini");
					return false;
				}else
				{
					Log.d("SOG Exception","reinstall version done");

				}
			}
			updateUIProgress(ResUtils.getStringId("firstrun_prepare"), 98,null, 2000,true);
			SharedPreferences.Editor editor = localPref.edit();
			if(fullInstall){
				editor.putBoolean("FullInstalled", true);
			}
			editor.putBoolean("FirstRun", false);
			String dumpURL = "";
			try{
				SIniReader reader = new SIniReader(dataPath + File.separator + "gamesettings.ini",SSDK.Language);
				dumpURL = reader.getValue("Game","DumpURL");
			}catch (IOException e) {
				Log.d("SOG Exception","dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}catch(Error e)
			{
				Log.d("SOG Exception","dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			} 
			editor.putString("DumpURL", dumpURL);
			editor.commit();
			Log.d("SOG Exception","reinstall commit settings done");
			updateUIProgress(ResUtils.getStringId("firstrun_prepare"), 100,null, 0,false); 	
			cmdComment(0);
		}
		else{
			launchShow();
		}
		return true;

	}
	protected void preInitEngine(){
		try{
			LinkedList<String> libList  = new LinkedList<String>();
			libList.add("gnustl_shared");
			libList.add("openal");
			libList.add("compress");
			libList.add("script");
			libList.add("iconv");
			libList.add("ogg");
			libList.add("vorbis");
			libList.add("vorbisfile");
			libList.add("curl");
			libList.add("autoupdater");
			libList.add("speex");
			libList.add("mqcj");

            for(String libName:libList){
                String libFile = SUtility.getLibPath() + File.separator + "lib" + libName + ".so";
                File file = new File(libFile);
                if(!file.exists())
                    System.loadLibrary(libName);
                else
                    System.load(libFile);
            }

			System.loadLibrary("mqcj");
			bPreiniting = true; 
			runOnUiThread(new Runnable(){
				@Override
				public void run() {  
					vPreinitSurface = new SurfaceView(SUtility.gCurActivity);
					vPreinitSurface.setBackgroundColor(0);
					RelativeLayout layout = getWindow().findViewById(ResUtils.getViewId("show"));
					layout.addView(vPreinitSurface);
					SUtility.chgViewWidth(vPreinitSurface, 1);
					SUtility.chgViewHight(vPreinitSurface, 1);
					SUtility.chgViewRXY(vPreinitSurface, 0, 0);
					vPreinitSurface.setVisibility(View.VISIBLE); 
					Handler mhandler = new Handler();
					mhandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							bPreiniting = false;
						}}, 300);
				}});
			while(bPreiniting)
			{
				Thread.yield();
			} 
			Surface surface = vPreinitSurface.getHolder().getSurface();
			SUtility.preInitEngine(SUtility.getDataPath(),surface,SUtility.getTotalMemLow());
		}catch (Exception e)
		{
			SUtility.GEnterWriteError("preinit engine failed");
			e.printStackTrace();
			return;
		}catch (Error e)
		{
			SUtility.GEnterWriteError("preinit engine failed");
			e.printStackTrace();
			return;
		}
		try{
			if(!SUtility.GEnterIsDone()){
				JSONObject j = new JSONObject();
				j.put("event", "exc engine done");
				SUtility.GEnterWriteLog(SUtility.enter_event_enginedone, j);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
	}
	protected boolean prepareABI(String dataPath,String prefix,String libPath,String verStr){
		try{
			updateSmallProTxt("0/4");
			SIniReader reader = new SIniReader(dataPath + File.separator + "launcher.cfg",SSDK.Language);
			String cfgPath = reader.getValue("Cfg","BaseUrl");
			cfgPath += verStr.replace('.', '_') + "/" + prefix + "/";
			Log.d("ABIPrepare",cfgPath);
			try{
				File file = new File(libPath);
				file.mkdirs();
			}catch (Exception e) { 
			}catch(Error e)
			{ 
			} 	
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 0,null, 50,false); 
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 100,null, 1000,false); 
			if(!SUtility.tryhttpDownloadExtractTo(libPath, cfgPath + "libcompress.so" + ".zp")){
				return false;
			}
			updateSmallProTxt("1/4");
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 0,null, 50,false); 
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 100,null, 1000,false); 
			if(!SUtility.tryhttpDownloadExtractTo(libPath, cfgPath + "libcurl.so" + ".zp")){
				return false;
			}updateSmallProTxt("2/4");
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 0,null, 50,false); 
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 100,null, 1000,false); 
			if(!SUtility.tryhttpDownloadExtractTo(libPath, cfgPath + "libautoupdater.so" + ".zp")){
				return false;
			}updateSmallProTxt("3/4");
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 0,null, 50,false); 
			updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 100,null, 1000,false); 
			if(!SUtility.tryhttpDownloadExtractTo(libPath, cfgPath + "libgnustl_shared.so" + ".zp")){
				return false;
			}updateSmallProTxt("4/4");

		}catch(Exception e)
		{
			Log.d("SOG_DEBUG","Prepare ABI Failed");
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}catch(Error e)
		{
			Log.d("SOG_DEBUG","Prepare ABI Failed");
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}
		updateUIProgress(ResUtils.getStringId("update_abi_prepare"), 3,null, 50,false); 
		updateSmallProTxt("");
		return true;
	}
	protected boolean chkFullInstalled()
	{
		if(!SUtility.isDefaultABI())
		{
			SharedPreferences localPref = getSharedPreferences("global", MODE_PRIVATE);
			boolean isFullInstall = localPref.getBoolean("FullInstalled", false);
			return isFullInstall;
		}
		return true;
	} 
  
	protected boolean chkGameRunning(){
		  ActivityManager manager = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(256);
		  for (ActivityManager.RunningTaskInfo t:tasks)
		  {
			  if(t.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity"))
				  return true;
		  }
		return false;
	}
	protected boolean chkReinstall(){
		String apkPath = null;
		String fileDir = "";
		try{
			String dataPath = SUtility.getDataPath();
			String reinstallPath = dataPath + File.separator + "reinstall.apk";
			File reinstall = new File(reinstallPath);
			if(reinstall.exists()){
				if(!SUtility.zipChkValid(reinstallPath) || getPackageManager().getPackageArchiveInfo(reinstallPath, 0) == null){
					Log.d("SOG","SOGReinstall invalid apk file!");
					reinstall.delete();
					return false;
				}
				int localVersion = SUtility.getVersionCode(this);
				int apkVersion = getPackageManager().getPackageArchiveInfo(reinstallPath, 0).versionCode;
				if(apkVersion == 0 || apkVersion == localVersion)
				{
					reinstall.delete();
					return false;
				}
				try{
					SharedPreferences config = getSharedPreferences("global",MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					int nUpdates = config.getInt("UpdateApk", 0);
					if(nUpdates > 1)
					{
						reinstall.delete();
						return false;
					}
					editor.putInt("UpdateApk", nUpdates+1);
					editor.commit();
				}catch(Exception e)
				{
					e.printStackTrace();
				}catch(Error e)
				{
					e.printStackTrace();
				}
				try{
					fileDir = getFilesDir().getPath();
				}catch(Exception e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}catch(Error e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
				}
				if(fileDir.equals(SUtility.getDataPath()))
				{
					try{
					apkPath = getExternalCacheDir() + File.separator + "reinstall.apk";
					File cFile = new File(apkPath);
					if(cFile.exists())
						cFile.delete();
					safeCopyFile(reinstallPath,apkPath);
					reinstall = new File(apkPath);
					}catch(Exception e)
					{
						e.printStackTrace();
						SUtility.appendLog(e.toString());
						ChmodReinstall();
					}catch(Error e)
					{
						e.printStackTrace();
						SUtility.appendLog(e.toString());
						ChmodReinstall();
					}
				} 
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(reinstall),"application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				install.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(install);
				return true;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} 
		return false;
	}
	protected void launchService(){
		try{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SService.class);
			stopService(intent);
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), SService.class);
			startService(intent1);
		}catch (Exception e) {
			SUtility.GEnterWriteError("launch service failed");
			e.printStackTrace();
		}catch(Error e)
		{
			SUtility.GEnterWriteError("launch service failed");
			e.printStackTrace();
		}
	}
	protected void launchGame(){ 
		launchedgame = true;
		Log.d("sog_debug","initing Engine");
		Log.d("MQSDK",String.format("CurSetup space:%d\n", SUtility.getAvailableStorePath(SUtility.getDataPath())));
		preInitEngine();
		Log.d("sog_debug","init Engine done");
		while(isPausing)
		{
			Thread.yield();
		}
		while((vLogo != null && vLogo.isShowing()) || (logo != null && logo.isShowing()))
			Thread.yield();
		Log.d("sog_debug","launch service");
		launchService();

		Log.d("sog_debug","launch game");
		
		updateUIProgress(ResUtils.getStringId("welcome"), 0,null, 100,false); 
		updateUIProgress(ResUtils.getStringId("welcome"), 100,null, 20000,false); 
		ActivityManager manager = (ActivityManager)SUtility.gCurActivity.getSystemService(Context.ACTIVITY_SERVICE);	
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memInfo);	
		boolean bLowMem = false;
		if(memInfo.availMem < SAT_MIN_MEM_WORNING_LOWLINE){//less than 100M
			updateUIProgress(ResUtils.getStringId("limit_warning"), 100,null, 0,true); 
			bLowMem = true;
		}
		Log.d("sog_debug","start downloading svrlist ");
		try{downloadSvrList();
			if(bLowMem)
				Thread.sleep(3000);
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
		Log.d("sog_debug","end downloading svrlist ");
		needexit = false;
		
		try{
			if(!SUtility.GEnterIsDone()){
				JSONObject j = new JSONObject();
				j.put("event", "download svrlist done");
				SUtility.GEnterWriteLog(SUtility.enter_event_downloadsvrlist, j);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_LAUNCHGAME;
		handler.sendMessage(msg);
	}
	private boolean needexit = false;
	private boolean launchedgame = false;
	protected void ChmodReinstall(){
		String dataPath = SUtility.getDataPath();
		String reinstallPath = dataPath + File.separator + "reinstall.apk";
		File reinstall = new File(reinstallPath);
		if(reinstall.exists())
		{
			try {
				Runtime runtime = Runtime.getRuntime(); 
				Process proc = runtime.exec("su");
				String comd = "chmod 777" + " " + reinstallPath + "\n" + "exit" + "\n";
				proc.getOutputStream().write(comd.getBytes());
				Thread.sleep(1000);

				byte[]b = new byte[1024];
				InputStream is = proc.getInputStream();
				int readcount = is.read(b, 0, 1024);
				String buffer = "";
				while(readcount != -1)
				{
					String str = new String(b, 0, readcount);
					buffer += str;
					readcount = is.read(b, 0, 1024);
				}
				Log.d("Sog_debug","chmod result:" + buffer);
			} catch (Exception e) { 
				e.printStackTrace();
			}catch(Error e) {
				e.printStackTrace();
			}
		}
	}
	protected void launchSelf(){

		needexit = false;
		updateUIProgress(ResUtils.getStringId("update_launchself"), 100,null, 0,false);
		Intent intent = new Intent(getApplicationContext(),SLaunchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		quit();
	}
	protected boolean fixLoadLibrary(String libname){
		String dstFilePath = SUtility.getLibPath() + File.separator + "lib" + libname + ".so";
		boolean bLoadOverride = true; //load from lib path when the file is there
		File dstFile = null;
		try{
			dstFile = new File(dstFilePath);
			bLoadOverride = dstFile.exists();
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}
		try{
			if(bLoadOverride)
			{
				System.load(dstFilePath);
				Log.d("SOG_DEBUG", "Loading liberary from path:" + dstFilePath);
			}
			else{
				System.loadLibrary(libname);
				Log.d("SOG_DEBUG", "Loading liberary from inner " + libname);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false; 
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}
		return true;
	}
	protected int chkUpdate(){
		updateUIProgress(ResUtils.getStringId("prepareupdate_process"), 0,null, 0,false); 
		if(!fixLoadLibrary("gnustl_shared")) 
			return 0;
		if(!fixLoadLibrary("compress"))
			return 0;
		if(!fixLoadLibrary("curl"))
			return 0;
		if(!fixLoadLibrary("autoupdater"))
			return 0;
		if(!chkUpdatePrepare()){
			return 0;
		} 
		int result = 0;
		if(updating){
			Log.d("sog_debug","ReEnter Updating!");
			needexit = true;
			quit();
			return result;
		}
		else
			updating = true;
		result = chkUpdateRoutine();

		doneUpdate();
		updating = false;
		updateUIProgress(ResUtils.getStringId("update_done"), 100,null, 0,false);
		return result;
	}
	public static boolean updating = false;
	protected boolean chkUpdatePrepare(){
		if(!prepareUpdate(SUtility.getDataPath(), SUtility.getLibPath(), SUtility.getLogPath(),PkgName, SUtility.getABIPerfix() ,SUtility.getVersionCode(SUtility.gCurActivity))){
			SUtility.GEnterWriteError("prepare update failed");
			return false;
		} 
		Context context = getApplicationContext();
		if(context != null){
			String curVersion = context.getString(ResUtils.getStringId("version_cur"));
			curVersion += SUtility.getVersion(SUtility.gCurActivity);
		}
		try{
			SIniReader reader = new SIniReader(SUtility.getDataPath() + File.separator + "launcher.cfg",SSDK.Language);
			String limitStr = reader.getValue("Cfg", "Warningline");
			if(limitStr.length() != 0 ){
				int limitLine = Integer.parseInt(limitStr);
				if (limitLine > 0)
					GUPDATE_WARNING_LINE = limitLine;
			}
		} catch (Exception e) {
		} catch (Error e) {
		}  
		return true;
	}
	protected int chkUpdateRoutine(){
		int result = 0;
		try{
			result = chkNeedUpdate();
			SUtility.gSupperVersion = isSupperVersion();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}

		if(result == 0)
			return result;
		if(result == 2 && chkFullInstalled()){
			updateUIProgress(ResUtils.getStringId("update_version_ok"), 100,null, 0,true);
			return 1;
		}
		try{
			String dataFilePath = SUtility.getDataPath() + File.separator + "updatetips.ini";
			SIniReader reader = new SIniReader(dataFilePath,SSDK.Language);
			String tips= reader.getValue("tips", "t0");
			byte[] converts = tips.getBytes();
			UpdateTips = EncodingUtils.getString(converts, "utf-8");
		}catch(Exception e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} 

		getApplicationContext();
		cmdComment(1);
		Log.d("SOG","Start update ..");
		boolean res = startUpdate(!chkFullInstalled());
		if(!res){
			SUtility.GEnterWriteError("start update failed");
			return 0;
		} 
		while(true){
			if (peekUpdateEvent()){
				int nResult = processUpdateEvent();
				if(nResult == 0){
					SUtility.GEnterWriteError("update process failed");
					result = 0;
					break;
				}
				else if (nResult == 2){
					result = 2;
					break;
				}
				else if (nResult == 3){
					result = 1;
					break;
				}
				continue;
			}
			Thread.yield();
		} 

		cmdComment(0);
		return result;
	}
	protected int processUpdateEvent(){
		int nEventType = getLatestUpdateEventType();
		int nEventSubType = getLatestUpdateEventSubType();
		long eventPara,eventPara2,eventPara3;
		eventPara =getLatestUpdateEventParam(0);
		eventPara2 = getLatestUpdateEventParam(1);
		eventPara3 = getLatestUpdateEventParam(2);
		Context pContext;
		pContext = getApplicationContext();
		if(pContext != null)
			pContext.getString(ResUtils.getStringId("commsg_updatedownload")); 

		if(nEventType == SAT_UPDATER_DOWNLOAD_EVENT)
		{
			if(nEventSubType == SAT_DOWNLOAD_EVENT_PROCESS)
			{
				if(eventPara3 != 0 ){
					curProcessSpeed = eventPara3 / 1024;
					if(eventPara3 != 0 && curProcessSpeed == 0)
						curProcessSpeed = 1;
					float fPro = curProcessDownload % curPerline * 100 / curPerline + ((float)eventPara * 100) / eventPara2 / curPerline;
					updateUIProgress(ResUtils.getStringId("update_downloading"), (int)fPro,String.format("(%.2f%%)",fPro) , 1000,false);
					updateVersionTxt(String.format("%dKB/s",curProcessSpeed));
					Log.d("sog_debug",String.format("Sog downloading %d Display:%d",(int)eventPara3,curProcessSpeed));
				}
			}
			else if(nEventSubType == SAT_DOANLOAD_EVENT_FILE_END)
			{
				if(curProcessDownload < curTotaldownload)
					++curProcessDownload;
				float fTxt = curProcessDownload % curPerline * 100.0f / curPerline;
				if(curProcessSpeed == 0)
					curProcessSpeed = 1;
				updateUIProgress(ResUtils.getStringId("update_downloading"),(int)fTxt,String.format("(%.2f%%)",fTxt), 0,false);
				updateVersionTxt(String.format("%dKB/s",curProcessSpeed));
				
				Log.d("sog_debug",String.format("Sog downloading %d Display:%d",(int)curProcessSpeed,curProcessSpeed));				

			}
		}
		else if(nEventType == SAT_UPDATER_UPDATE_EVENT)
		{
				if(nEventSubType == SAT_UPDATER_EVENT_DOWNLOADWAIT)
				{
					curTotaldownload = (int)eventPara;
					if(curTotaldownload < SAT_MAX_SHOW_DOWNLOAD)
						curTotalshowdownload = curTotaldownload;
					else
						curTotalshowdownload = SAT_MAX_SHOW_DOWNLOAD;
					curPerline = curTotaldownload / curTotalshowdownload + 1;
					curProcessDownload = 0;
					int nWaitPara = getLatestUpdateEventParam(2);
					Log.d("sog_debug",String.format("SAT_UPDATER_EVENT_DOWNLOADWAIT %d",nWaitPara));
					if(nWaitPara != 0){
						if(SUtility.getNetState() == SUtility.SNET_WIFI)
							modifyLatestUpdateEventParamAsPointer(2, 1);
						else{
							try{
								// ask the user before a large download on a non wifi network
								if(pContext != null && eventPara2 / 1024 >= GUPDATE_WARNING_LINE){
									while((vLogo != null && vLogo.isShowing()) || (logo != null && logo.isShowing()))
										Thread.yield();
									if(eventPara2 < 1024*1024)
										showComMsg(ResUtils.getStringId("commsg_continue"),ResUtils.getStringId("commsg_quit"),ResUtils.getStringId("commsg_notice"),
												String.format(pContext.getString(ResUtils.getStringId("update_tips")),eventPara2 / 1024));
									else{
										float fSize = eventPara2 / 1024;
										showComMsg(ResUtils.getStringId("commsg_continue"),ResUtils.getStringId("commsg_quit"),ResUtils.getStringId("commsg_notice"),
												String.format(pContext.getString(ResUtils.getStringId("update_tips_mb")),fSize / 1024.0f));
									}
									SComMessage.waitSel();
									if(SComMessage.selresult == SComMessage.SAT_COMMSG_SEL_CANCEL){
										modifyLatestUpdateEventParamAsPointer(2, 0);
										SUtility.appendLog("User canceld update!");
										Log.d("sog_debug","User canceld update!");
										needexit = true;
										quit();
										return 0;
									}
									modifyLatestUpdateEventParamAsPointer(2, 1);
									return 1;
								}
								modifyLatestUpdateEventParamAsPointer(2, 1);
							}catch(Exception e)
							{
								e.printStackTrace();
								SUtility.appendLog(e.toString());
							}catch(Error e)
							{
								e.printStackTrace();
								SUtility.appendLog(e.toString());
							}
						}
					}
				}
				else if(nEventSubType == SAT_UPDATER_EVENT_FAILED)
				{
					return 0;
				}
				else if(nEventSubType == SAT_UPDATER_EVENT_FILESTART)
				{
					updateUIProgress(ResUtils.getStringId("update_doupdate"), 0,null, 1000,false);
					updateUIProgress(ResUtils.getStringId("update_doupdate"), 65,null, 10*1000,false);
					updateSmallProTxt("");
					hideVersionTxt();
				}
				else if(nEventSubType == SAT_UPDATER_EVENT_UPDATE_SELF)
				{
					return 2;
				}
				else if(nEventSubType == SAT_UPDATER_EVENT_SUCESS)
				{
					updateUIProgress(ResUtils.getStringId("update_doupdate"), 90,null, 200,false);
					return 3;
				}
				else if(nEventSubType == SAT_UPDATER_EVENT_USERABOART){
					return 0;
				}
		}
		return 1;//event processed

	}
	private int getNumCores() {
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }
	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
	        //Default to return 1 core
	        return 1;
	    }catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
	        return 1;
		}
	}
	native static boolean prepareUpdate(String dataPath,String libPath,String logPath,String pkgName,String ABI,int versionCode);
	native static boolean startUpdate(boolean fullInstall);
	native static void doneUpdate();
	native static boolean peekUpdateEvent();
	native static int getLatestUpdateEventType();
	native static int getLatestUpdateEventSubType();
	native static int getLatestUpdateEventParam(int index);
	native static String getLatestUpdateEventDesc();
	native static boolean chkUpdateCfg(String cfgName,String dstPath,String URL,String URLCRC,String filename, int nThreadID);

	native static String getlocalVersion();
	native static String getLatestVersion();
	native static int chkNeedUpdate();
	native static boolean isSupperVersion();
	native static boolean stopUpdate();
	native static boolean isUpdateStoped();
	native static void modifyLatestUpdateEventParamAsPointer(int nIdx,int nValue);
	native static void downloadSvrList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("sog_debug",String.format("launcher launched ProcessId: %d",android.os.Process.myPid())); 
		sp = getSharedPreferences("global", MODE_PRIVATE);
		agreedUser = sp.getString("userAgreement", "");
		if(agreedUser.equals("1"))
			next();
		else
			getAgreementDialog(this);
    }
    public Dialog getAgreementDialog(Context context) {
		bShowPrivacy = true;
        final Dialog dialog = new Dialog(context, ResUtils.getStyleId("Translucent_NoTitle_NORMAL"));
        dialog.setCancelable(false);
        dialog.setContentView(ResUtils.getLayoutId("dialog_contentonelogin"));
        TextView tvTitle = dialog.findViewById(ResUtils.getViewId("tv_dialog_title"));
        TextView content = dialog.findViewById(ResUtils.getViewId("tv_dialog_content"));
        TextView cancle = dialog.findViewById(ResUtils.getViewId("tv_cancel"));
        TextView sure = dialog.findViewById(ResUtils.getViewId("tv_confirm"));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("欢迎进入游戏\n");
        ssb.append("1.为给您提供游戏资源加载服务，我们可能会申请手机存储权限；\n");
        ssb.append("2.我们将使用您的网络权限，实现游戏内联网功能；\n");
        ssb.append("3.为了信息推送和账号安全，我们会申请系统设备权限收集设备信息，日志信息；\n");
        ssb.append("4.我们会努力采取各种安全技术保护您的个人信息，未经您同意，我们不会从第三方获取、共享或对外提供您的信息；\n");
        ssb.append("其他有关本产品用户个人信息保护和隐私政策的详细内容，可见《用户服务协议》及《用户隐私政策》。");
        ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dialog.dismiss();
                showPrivacy("user_agreement.txt");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

            }

        }, 183, 191, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dialog.dismiss();
                showPrivacy("privacy.txt");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

            }

        }, 193, 200, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setGravity(Gravity.LEFT);
        content.setText(ssb);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(ssb);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                next();
                bShowPrivacy = false;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("userAgreement", "1");
                editor.apply();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(getScreenW(context) / 4 * 3 + 80, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static int getScreenW(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public Dialog showPrivacy(String tips) {
        final Dialog dialog = new Dialog(this, ResUtils.getStyleId("Translucent_NoTitle_NORMAL"));
        dialog.setCancelable(false);
        String s = initAssets(tips);
        if (tips.equals("privacy.txt")){
            dialog.setContentView(ResUtils.getLayoutId("dialog_content_xieyi"));
        }else{
            dialog.setContentView(ResUtils.getLayoutId("dialog_content_user"));
        }
        TextView tvTitle = dialog.findViewById(ResUtils.getViewId("tv_title"));
        if (tips.equals("privacy.txt")){
            tvTitle.setText("隐私政策");
            tvTitle.setTextSize(15);
        }else{
            tvTitle.setText("用户协议");
            tvTitle.setTextSize(15);
        }

        TextView content = dialog.findViewById(ResUtils.getViewId("tv_dialog_content"));
        content.setText(s);
        content.setTextSize(12);
        ImageView ivClose = dialog.findViewById(ResUtils.getViewId("tv_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getAgreementDialog(SLaunchActivity.this);
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(getScreenW(this) / 4 * 3 + 50, getScreenH(this) / 2 + 200);
        return dialog;
    }

    public String initAssets(String tips) {
        String s = null;
        try {
            s = getString(getAssets().open(tips));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  s;
    }

    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    SharedPreferences sp;
    void next(){
    	int nRetryTime = 0;
    	while(true){
    		List<ActivityManager.RunningTaskInfo> run = ((ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE)).getRunningTasks(256);
    		boolean bLaunch = true;
        	for(ActivityManager.RunningTaskInfo task:run){
        		if(task.topActivity.getPackageName().equals(getPackageName()) || task.baseActivity.getPackageName().equals(getPackageName())){
        			if(task.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity") || task.baseActivity.getClassName().equals("com.pelredor.lib.SNativeActivity")){
	        			if(task.numRunning >= 1){
	        				Log.d("sog_debug","SOGActivity:Relaunch native");
	        				Intent intent = getIntent();
		        			if(intent != null)
		        				intent.setClass(this, SNativeActivity.class);
		        			else
		        				intent = new Intent(this, SNativeActivity.class);
	        				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        				startActivity(intent);
	        				finish();
	        				return ;
	        			}
	        			else if(++nRetryTime >= SAT_LAUNCH_MSG_LIMIT)
	        			{
	        				Log.d("sog_debug","SOGActivity:Relaunch native try time out");
		        			Intent intent = new Intent(this, SNativeActivity.class);
		        			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        			startActivity(intent);
		        			finish();
		        			return ;
	        			}
        			}else if(task.topActivity.getClassName().equals("com.pelredor.lib.SLaunchActivity")){
        				if(getTaskId() != task.id && task.numRunning >= 1){
		        				if(++nRetryTime >= SAT_LAUNCH_MSG_LIMIT)
		        				{
		        					Log.d("sog_debug","SOGActivity:Relaunch duplicate");
			        				Intent intent = new Intent(this, SLaunchActivity.class);
			        				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        				startActivity(intent);
			        				return ;
		        				}
		        				else
		        					bLaunch = false;
	        			}
        			}
        			 
        		}
        	}
        	if(bLaunch)
        		break; 
    		else
    		{
    			try{
    				Thread.sleep(100);
    			}catch (Exception e) {
					e.printStackTrace();
					SUtility.appendLog(e.toString());
					finish();
					return ;
				}catch(Error e)
				{
					e.printStackTrace();
					SUtility.appendLog(e.toString());
    				finish();
    				return ;
				}
    		}
    	}
		Log.d("sog_debug","SOGActivity launcher normally startup");
		if(SUtility.bNativeEntered){//launcher launched twice
			Log.d("sog_debug","SOGActivity launcher dumplicated");
			return ;
		}
		needexit = true;	
		startready = true;
        SUtility.setup(this);
		Log.i("SLaunchActivity", "sdk onCreate");
		SSDK.onCreate();

		SUtility.bStopDetail = false;
		
		SUtility.setupUnhandledException();
		SUtility.GEnterApp();
		try{
			Window w = getWindow(); 
			try { 
			    View v = w.getDecorView(); 
			    if ((v != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) { 
			    	v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    } 
			}catch (Exception e) { 
				e.printStackTrace();
			}catch(Error e)
			{ 
				e.printStackTrace();
			} 
			this.setContentView(ResUtils.getLayoutId("launcher"));
			GPUInfoReady = true;
			View view = this.findViewById(ResUtils.getViewId("mainframe"));
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			view.setVisibility(View.INVISIBLE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			progress = this.findViewById(ResUtils.getViewId("process"));
			progress.setVisibility(View.INVISIBLE);
			proimageThumb = this.findViewById(ResUtils.getViewId("thumbView"));
			proimageThumb.setVisibility(View.INVISIBLE);
			proimageStart = this.findViewById(ResUtils.getViewId("progstart"));
			proimageStart.setVisibility(View.INVISIBLE);
			proimagehead = this.findViewById(ResUtils.getViewId("subprocess"));
			proimagehead.setVisibility(View.INVISIBLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				progress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			mainText = this.findViewById(ResUtils.getViewId("mainTxt"));
			mainText.setVisibility(View.INVISIBLE);
			smallprogressText = this.findViewById(ResUtils.getViewId("smallprogress"));
			smallprogressText.setVisibility(View.INVISIBLE);
			mainText = this.findViewById(ResUtils.getViewId("mainTxt"));
			mainText.setVisibility(View.INVISIBLE);
			versionText = this.findViewById(ResUtils.getViewId("versionTxt"));
			commonText = this.findViewById(ResUtils.getViewId("commentTxt"));
			SUtility.gCommentView = commonText;
			SUtility.gNoticeView = mainText;
			//check auto rotate
			int rotate_on = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);
			   if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
				   if(rotate_on == 1)
					   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			   }
				    
		}catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}catch(Error e)
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
    }
    public static boolean startready = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!startready)
			return;
		if(!hasFocus || bUIPrepared || bShowPrivacy)
			return;
		bUIPrepared = true;
        	if( vLogo == null ) {
                vLogo = new SVedioScreen(this, new Runnable() {
                	public void run() { 	
                		preLogoScreen();
                	}}, "", false, null);
                vLogo.show();
        	}
            excLauncher();
    }
}
