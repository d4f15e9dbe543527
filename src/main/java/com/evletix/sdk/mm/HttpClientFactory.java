/*
 * Builds Apache HttpClient instances whose connect and socket-read timeouts are both
 * TIME_OUT_DELAY milliseconds. The static getThreadSafeClient is the entry the download code uses,
 * and the constructors apply the same timeouts to a subclass instance.
 */
package com.evletix.sdk.mm;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory extends DefaultHttpClient {
    /**
     * Timeout in milliseconds for both connecting and waiting on reads, so 20000 means a stalled
     * connection fails after 20 seconds.
     */
    private	static int TIME_OUT_DELAY = 20000;

    public static DefaultHttpClient getThreadSafeClient() {  
          
        DefaultHttpClient client = new DefaultHttpClient();  
        ClientConnectionManager mgr = client.getConnectionManager();  
        HttpParams params = client.getParams();
        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT,TIME_OUT_DELAY);
        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,TIME_OUT_DELAY);
        // The first client only supplies default params and its scheme registry; the pooled
        // thread-safe manager built from them lets the returned client be used from several
        // threads.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);  
    }  
    public HttpClientFactory(ClientConnectionManager conman, HttpParams params) {
        super(conman, params); 
        setConnectTime();
        setProxy();
    }
    
    public HttpClientFactory() {
        setConnectTime();
        setProxy();
    }
    
    public void setConnectTime() {
        getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
        		TIME_OUT_DELAY);
        getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
        		TIME_OUT_DELAY);
    }
    
    public void setProxy(){
    }
    
    
}
