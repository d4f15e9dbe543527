/*
 * Reads text config files for the purchase SDK, looking first in an mmconfig folder under the
 * app's data directory and then in the class loader's resources. readConfigFile is the shared path
 * for every reader here: getMMConfig loads the whole file into memory, and if that gives nothing
 * the resource lookup runs on the given context's class loader. The result joins all lines with no
 * separators. The app context comes from the MMApplication singleton, so these readers depend on
 * it having been created.
 */
package mm.purchasesdk.storage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.purchasesdk.MMApplication;
import mm.purchasesdk.request.BillingInfo;
import mm.purchasesdk.request.PayRequest;

public class ConfigStore implements PayDataStore {

	private static final String TAG = "aee";

	@Override
	public String getCopyright() {
		return ConfigStore.readConfigFile("CopyrightDeclaration.xml",GetAppContext());
	}


	@Override
	public boolean verifyPayment(PayRequest payRequest, BillingInfo billing) {
		return false;
	}

	@Override
	public String getVerifiedOrderId(BillingInfo billing) {
		return null;
	}

	@Override
	public String getOrderInfo(PayRequest payRequest, BillingInfo billing) {
		return null;
	}

	@Override
	public String getPayInfo(PayRequest payRequest, BillingInfo billing) {
		return null;
	}
	
	private static String getMMConfigDir(){
		String ret = "";
		Context ctx = GetAppContext();
		if(ctx != null){
			// For a package named com.example.game this gives
			// /data/data/com.example.game/mmconfig/.
			ret = "/data/data/" + ctx.getPackageName() + "/mmconfig/";
		}
		Log.i(TAG, "getMMConfigDir:"+ret);
		return ret;
	}
    private static InputStream getMMConfig(String cfname){
    	InputStream  inputstream = null;
    	// With no context the directory is "", so the path is just the bare file name.
    	String path = getMMConfigDir()+cfname;
		Log.i(TAG, path);
    	 File file = new File(path); 
    	 if(file != null && file.exists()){
    		 long length = file.length();  
    	        try { 
    	        	FileInputStream inStream = new FileInputStream(file); 
    	        	// The buffer is sized to the file length, and the whole file is read with a
    	        	// single read call.
    	        	byte[] buffer = new byte[(int) length]; 
    	        	try {
    					inStream.read(buffer);
    	    	        // Wrapping the bytes lets the caller read from memory; if read throws,
    	    	        // inputstream stays null and the caller falls back to resources.
    	    	        inputstream = new ByteArrayInputStream(buffer);
    				} catch (IOException e) {
    					e.printStackTrace();
    				} 
    			} catch (FileNotFoundException e) {
    				e.printStackTrace(); 
    			} 
    	 }
    	 // Null here means the file was missing or could not be opened or read.
    	 return inputstream;
    }
    
	/**
	 * <br>Description: reads a config file, first from the app's mmconfig directory,
	 * then from the class loader's resources
	 * @param cfname
	 * @return the file content, or null if it cannot be read
	 */
	public static String readConfigFile(String cfname,Context context) 
	{
		InputStream is = null;
		
		is = getMMConfig(cfname);
	    // A context is needed only on this fallback path.
	    if(is == null)
	    {
	    	Log.i(TAG, "get fault mm config :"+ cfname);
	    	is = context.getClass().getClassLoader()
	    			.getResourceAsStream(cfname);
	    }
	    if(is == null){
	    	Log.i(TAG, cfname+":inputstream null");
	    	return null;
	    }
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so a file holding "a" and "b" on two lines
				// becomes "ab".
				builder.append(line);

			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error any partly built content is discarded.
			return null;
		}
		Log.i(TAG, "mm config " + cfname +":"+builder.toString());
		return builder.toString();
	}
	
	public static String getVersion(Context context){
		return readConfigFile("VERSION",context);
	}
	
	public static String getMmiapConfig(){
		
		return readConfigFile("mmiap.xml",ConfigStore.GetAppContext());
	}
	/**
	 * Null when MMApplication has no instance yet.
	 */
	private static Context GetAppContext() {
		MMApplication app = MMApplication.getInstance();
		if(app != null){
			return app.getApplicationContext();
		}
		return null;
	}
}
