/*
 * After an update of this app's own package, deletes cached native libraries named after `.pkg`
 * files in the assets root. `onReceive` stores the context, which `RemoveExistSo` and `RemoveSo`
 * need, and checks the action and package. `RemoveExistSo` lists the assets and derives each base
 * name, and `RemoveSo` deletes `<parent of filesDir>/<name>/<name>.so` if it exists.
 */
package com.zm.pplqc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class BootReceiver extends BroadcastReceiver  
{
	public Context mCtx = null;
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		String name = intent.getDataString();
		mCtx = context;
		Log.i("aee", "BootReceiver " + action + "  name" + name);
		if(action.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED"))
		{
			// getDataString has the form "package:<name>".
			if(name!=null&&name.equals("package:com.zm.pplqc"))
			{
				RemoveExistSo();
			}
		}
	}
	
	

	private void RemoveSo(String soname)
	{
		if (mCtx != null) {
			String soPath = mCtx.getFilesDir().getAbsolutePath();

			// Drops the last path segment, so "/data/data/x/files" becomes "/data/data/x/"; name
			// "foo" then gives "/data/data/x/foo/foo.so".
			soPath = soPath.substring(0, soPath.lastIndexOf("/") + 1);

			soPath = soPath + soname + "/" + soname + ".so";
			Log.i("aee", "RemoveAppletSo " + soPath);
			File del = new File(soPath);
			if (del != null && del.exists()) {
				del.delete();

			}
		}
	}
	
	public void RemoveExistSo()
	{
		AssetManager asMgr = mCtx.getAssets();
		try {
			if (asMgr != null) {
				String[] files = asMgr.list("");
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (assetPkgIsNew(files[i])) {
							// "game.pkg" gives "game".
							String name = files[i].substring(0, files[i]
									.indexOf(".pkg"));
							Log.i("aee", "RemoveExistSo " + name);
							RemoveSo(name);

						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public int isSDCardMounted() {
	
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				return 1;
		} catch (Exception e) {
			// Any exception counts as not mounted.
			return 0;
		}
		return 0;
	}
	
		
	public String getPkgSdcardPath(String pkgname) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zmaee//"+pkgname;

		Log.i("aee",path);
		return path;
	}
	
	public boolean assetPkgIsNew(String name) {
		if (name.endsWith(".pkg"))
			return true;
		return false;
	}
	
	

}
