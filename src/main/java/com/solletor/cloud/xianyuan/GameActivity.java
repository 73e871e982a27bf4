/*
 * Hosts the Cocos2d-x game. onCreate sets the window flags, points the engine at the version and
 * ROM data paths, and runs init. When version data is absent it then registers the asset list, and
 * it also registers a connectivity receiver, starts the UC game SDK, and wires the SDK, analytics
 * and system-utility listeners into their managers. The lifecycle methods toggle the engine's run
 * flag, which NotifyManager reads to decide whether to post a notification, and onResume reloads
 * and reschedules notifications. The static helpers use the static mContext, so onCreate must have
 * run before them.
 */
package com.solletor.cloud.xianyuan;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import com.solletor.cloud.Engine;
import com.solletor.cloud.NetworkChangeReceiver;
import com.solletor.cloud.SanalyzeManager;
import com.solletor.cloud.SdkManager;
import com.solletor.cloud.SystemUtilManager;
import com.solletor.cloud.WebViewManager;
import com.solletor.cloud.xianyuan.uc.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate. init and every static helper below dereference it, so none of them may run
	 * before onCreate.
	 */
	public static Context mContext;

	private static SharedPreferences mConfigPreferences = null;
	/**
	 * Starts at 1 and stays there unless init finds the stored version code equal to the installed
	 * one, which sets it to 0. It is read through zipAllAssetFile.
	 */
	private static int mZipAssetFile = 1;
	
    static { 
        
        // Loads the native game library when the class is first loaded, before any activity method
        // runs.
        System.loadLibrary("game");  
    }

    public static int cpId = 577;
    public static int gameId = 505177;
    public static int serverId =2521;
    public static Activity actInstance = null;
    private Engine engine_ = Engine.GetInstance();
    NetworkChangeReceiver mReceiver = null;
    private UCUtil util = null;
    private SanalyzeSwrap sanalyze = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// mContext has to be assigned before init runs below, because init reads it to get the
    	// connectivity service.
    	mContext = this;
        actInstance = this;
        util = new UCUtil(this);
        
    	getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    	super.onCreate(savedInstanceState);
    	
        // The engine gets the version data path, the ROM path and this class name. The same
        // version data path decides below whether the asset list is registered.
        engine_.InitPath(getString(R.string.version_data_path), 
        		getString(R.string.rom_data_path),
        		this.getClass().getName());
        
        engine_.setActive(this);
         
        // Records the current network type, copies the init file if it is absent, and compares the
        // stored version code, deleting the version data file when it differs.
        init();
        File file = new File(getString(R.string.version_data_path));
        // The asset size and file list reach the engine only when no version data file exists, and
        // that includes the case where init just deleted it after a version change.
        if (!file.exists())
        {
        	int asset_file_size =
                Integer.parseInt(getString(R.string.asset_file_size));
        	engine_.SetAssetSize(asset_file_size);
        	String[] asset_file_list = getResources().getStringArray(R.array.asset_file_list);
        	for (int i = 0; i < asset_file_list.length; i++)
            {
        		engine_.AddAssetFile(asset_file_list[i]);
            }
        }
        mReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From here on, connectivity changes go to the receiver. onDestroy unregisters it.
        registerReceiver(mReceiver, filter);

        //sdk
        GameParamInfo gpi = new GameParamInfo();
     	
     	gpi.setCpId(cpId);
     	gpi.setGameId(gameId);
     	gpi.setServerId(serverId);
     	gpi.setFeatureSwitch(new FeatureSwitch(
			true,
			false
			)); 
     	UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE); 
     	UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET); 
     	try { 
    		// The callback sets the UCUtil finish flag only on status 0. A null-listener exception
    		// is only logged.
    		UCGameSDK.defaultSDK().initSDK(this, UCLogLevel.DEBUG, false, gpi,
    				new UCCallbackListener<String>() { 
    					@Override
    					public void callback(int statuscode, String data) {
    						// 0 means the SDK finished initializing
    						if (statuscode == 0) {
    							util.setFinish(true);
    						}
    					}
    				}
    				);
    	} catch (UCCallbackListenerNullException e) {
    		e.printStackTrace();
    	}
        WebViewManager.GetInstance().setCurrentActive(actInstance);
        
        NotificationManager notm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	// Clears notifications already in the status bar, including those posted by
    	// NotifyManager.Process while the game was not running.
    	if (notm != null)
    	{
    		notm.cancelAll();
    	}
    	 // Registers UCUtil as the SdkManager listener.
    	 SdkManager.getInstance().SetListener(util);

    	 // Gives the engine the view and layout ids it uses for its menu, plus an EngineListener
    	 // whose Exit shuts down the SDK.
    	 engine_.setButtonChooseId(R.id.buttonChoose);
    	 engine_.setButtonReturnId(R.id.buttonReturn);
    	 engine_.setMenuResourceId(R.layout.menu);
    	 engine_.setListener(new EngineListener());
    	 
    	 
    	 sanalyze = new SanalyzeSwrap();
    	
         sanalyze.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY", "android_uc_20140528");
    	 SanalyzeManager.GetInstance().SetListener(sanalyze);
    	 SystemUtil systemUtil = new SystemUtil(this);
    	 SystemUtilManager.GetInstance().SetListener(systemUtil);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results are forwarded to the engine after the superclass has handled them.
    	engine_.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
        // Marks the game as running, so NotifyManager.Process skips posting a system notification.
        Engine.GetInstance().setIsrun(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // setContext has to come first, because Load and SendNotify use that stored context. Load
        // replaces the in-memory list with the saved file.
        engine_.OnStart();
        // Analytics resume here pairs with the pause call in onPause.
        sanalyze.resume();
        Engine.GetInstance().setIsrun(true);
        NotifyManager.GetInstance().setContext(this);
    	NotifyManager.GetInstance().Load(this);
    	NotifyManager.GetInstance().SendNotify();

    }
    
    /**
     * Calls only the superclass onPause, without the engine, analytics and run-flag steps that
     * onPause performs, and always returns true.
     */
    public boolean Pause()
    {
    	super.onPause();
    	return true;
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	engine_.OnStop();
    	sanalyze.pause();
    	// Clearing the run flag means alarms handled while the game is in the background post a
    	// status-bar notification.
    	Engine.GetInstance().setIsrun(false);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Engine.GetInstance().setIsrun(false);
    }
    
    @Override
    protected void onDestroy(){
       // The SDK is shut down before the superclass teardown. The receiver is unregistered only if
       // onCreate created it.
       UCGameSDK.defaultSDK().exitSDK();
       super.onDestroy();
       if (mReceiver != null)
       {
    	   unregisterReceiver(mReceiver);
       }
       WebViewManager.GetInstance().dispose();
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
    	// Supplies the GL surface view subclass used for rendering.
    	return new LuaGLSurfaceView(this);
    }
    
    /**
     * Writes the raw init resource to the init platform path after creating its parent directory.
     * If the resource can't be read, the output file is still created but left empty. File and
     * memory errors are silently ignored.
     */
    private void copy_raw_file()
    {
    	try {
    		String file_path = getString(R.string.init_platform_path);
			FileUtil.mkFileDir(file_path);			
			OutputStream out = new FileOutputStream(file_path);
			do
			{
				byte[] data = FileUtil.getRawFile(this, R.raw.init);
				if (data == null)
					break;
				out.write(data);							
			} while (false);
			out.flush();
		    out.close();
    	} catch (FileNotFoundException e) {
    	} catch(IOException e) {
    	} catch (OutOfMemoryError e) {
    	}
    }
    private void init()
    {
       	// Stores the network type and subtype on NetworkChangeReceiver, using -1 for both when
       	// there is no active network. Without a connectivity service nothing is stored.
       	ConnectivityManager connectivityManager = (ConnectivityManager)
    			GameActivity.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null)
			{
				NetworkChangeReceiver.set_type(networkInfo.getType());
				NetworkChangeReceiver.set_sub_type(networkInfo.getSubtype());
			}
			else
			{
				NetworkChangeReceiver.set_type(-1);
				NetworkChangeReceiver.set_sub_type(-1);
			}
		}
     	File file = new File(getString(R.string.init_platform_path));
        if (!file.exists())
        {
        	copy_raw_file();
        }
        mConfigPreferences = getSharedPreferences(getResources().getString(R.string.config_shared_pref), Context.MODE_PRIVATE);
        // The stored version code defaults to 0, so on a first run any installed versionCode other
        // than 0 counts as a change.
        int v = mConfigPreferences.getInt(getResources().getString(R.string.version_code), 0);
        try
        {
        	String pkgName = getPackageName();
        	int versioncode = getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        	// On a change, the version data file is deleted and the new code is saved with commit,
        	// so onCreate will register the asset list again. When the codes match, mZipAssetFile
        	// becomes 0.
        	if (versioncode != v)
        	{
        		File lua = new File(getString(R.string.version_data_path));
        		if (lua.exists())
        		{            			
        			lua.delete();
        		}
        		SharedPreferences.Editor configEditor = mConfigPreferences.edit();
        		configEditor.putInt(getResources().getString(R.string.version_code), versioncode);
        		configEditor.commit();
        	}
        	else
        	{
        		GameActivity.mZipAssetFile = 0;
        	}
        }
        catch(PackageManager.NameNotFoundException ne)
        {
        	
        } 

    }
    /**
     * Builds a text dump of the CPU ABI followed by every line of /proc/cpuinfo. On a read error,
     * the lines read so far are kept.
     */
    private String getCpuInfo(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("abi: ").append(Build.CPU_ABI).append("\n");
    	if (new File("/proc/cpuinfo").exists()) {
    		try {
    			BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	return sb.toString();
    }
    
    public static boolean saveDataToRom() {
    	// Reads a boolean resource through mContext, so onCreate must have run first.
    	return mContext.getResources().getBoolean(R.bool.default_save_data_to_rom);
    }

    public static int zipAllAssetFile() {
    	return mZipAssetFile;
    }

    /**
     * Returns the active network's type, or -1 when there is no active network.
     */
    public static int get_network()
    {
    	ConnectivityManager connectivityManager = (ConnectivityManager)
    			mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(connectivityManager==null||networkInfo==null){
			return -1;
		}
		return networkInfo.getType();
    }
    
    public static void openBrowser(String url) {
    	// Starts a view intent for the URL from the stored context.
    	final Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	mContext.startActivity(intent);
    }
       

}
