/*
 * Helpers for the payment configuration bundle: a sign value kept in SharedPreferences, a
 * resumable HTTP download into a _tmp file renamed once complete, unzipping the archive into the
 * app's data directory, and reading a file whole into a string. download takes the total size from
 * one GET's Content-Length, then requests the remainder with a Range header starting at the temp
 * file's length, retrying after failures. Extraction skips any entry whose canonical path would
 * leave the target directory.
 */
package com.evletix.sdk.mm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evletix.sdk.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class MmManage {
    /**
     * Reads appsign from the private mzcfg preferences, returning none when it was never set.
     */
    public static String getAppSign(Context context){
        SharedPreferences settings = context.getSharedPreferences(
                "mzcfg", Context.MODE_PRIVATE);
        
        return settings.getString("appsign", "none");
    }
    
    public static void setAppSign(Context context,String appsign){
        SharedPreferences settings = context.getSharedPreferences(
                "mzcfg", Context.MODE_PRIVATE);
        // commit writes synchronously, so a following getAppSign sees the new value.
        settings.edit().putString("appsign", appsign).commit();
    }
    
    public static void unzipMMconfig(Context ctx, String szFilePath){
        String szIAPFilePath = "";
        // The target is the app's private data directory; with a null context the prefix stays
        // empty and entry paths start at the file-system root.
        if (ctx != null)
            szIAPFilePath = "/data/data/" + ctx.getPackageName();
        
        unZipFiles(szFilePath, szIAPFilePath);
    }
    
    private static void unZipFiles(String fileName,String saveFilePath) {
        File f = new File(fileName);
        // A missing archive is ignored without any error.
        if (f.exists() == false) return;
        
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        ZipEntry zipEntry;
        String szName = "";

        try {
            // The containment check below measures every entry against this target directory.
            File baseDir = new File(saveFilePath + File.separator);
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Directory entries end in a separator, which is cut off, e.g. conf/ becomes conf,
                // before mkdirs creates the folder and any parents.
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(saveFilePath + File.separator + szName);
                    // Entries whose canonical path falls outside the target, such as ../x, are
                    // skipped rather than written.
                    if (!isInsideDir(baseDir, folder)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(saveFilePath + File.separator + szName);
                    if (!isInsideDir(baseDir, file)) {
                        continue;
                    }
                    LogUtil.i("unzip file:" + saveFilePath + File.separator + szName);
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // inZip.read returns -1 at the end of the current entry, not of the
                        // archive, so this loop copies exactly one entry's bytes in 1024-byte
                        // chunks.
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inZip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Compares canonical paths, so .. segments are resolved first. Appending a separator stops a
     * sibling matching by prefix: with base /data/data/app, /data/data/app2/x fails the startsWith
     * test while /data/data/app/x passes.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }
    
    public static String getResFileContent(String szPath) {
        File f = new File(szPath);
        // Returns null only when the file does not exist.
        if(!f.exists()) 
            return null;
        FileInputStream fis = null;
        // The buffer is sized from the file length and filled by readFully; new String decodes it
        // with the platform default charset.
        byte buf[] = new byte[(int)f.length()];
        try {
            fis = new FileInputStream(f);
            new DataInputStream(fis).readFully(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return new String(buf);
    }
    
    /**
     * Number of failed attempts allowed in a row; any successful read resets the count.
     */
    private static final int RETRY_TIMES = 5;
    
    /**
     * Static synchronized, so only one call runs at a time.
     */
    public synchronized static void download(Context ctx,String uri, String destination) { 

        RandomAccessFile pkg_file = null;
        InputStream input_stream  = null;
        File desfile = new File(destination);
        if(desfile.exists() && desfile.isFile()){
            // Any earlier copy is removed first, and the destination is recreated only by the
            // rename after a complete download.
            desfile.delete();
        }
        int retry_times = 0;
        int total_bytes = 0;
        int current_bytes = 0;
 
        while(retry_times < RETRY_TIMES) {
            input_stream  = null;
            // Each attempt uses a fresh client, which is shut down at the end of that attempt.
            DefaultHttpClient http_client = HttpClientFactory.getThreadSafeClient() ;
            pkg_file = null;
            boolean finished = false;
            
            try {
                // total_bytes is 0 when the server sends no Content-Length, which makes the
                // completeness check below pass on any finished read.
                total_bytes = GetTotalbyte(http_client, uri);
                http_client.getConnectionManager().closeExpiredConnections();
                
                //首次下载时删除临时文件
                if (retry_times == 0) {
                    File tmp_file = new File(destination + "_tmp");
                    if (tmp_file.exists()) {
                        tmp_file.delete();
                    }
                }
                pkg_file = new RandomAccessFile(destination + "_tmp", "rw");
                // Resuming: current_bytes starts at what earlier attempts saved, e.g. 40960 after
                // an attempt wrote two full 20480-byte buffers before failing.
                current_bytes = (int) pkg_file.length() ;
                String request_range = GetRequestRange(pkg_file) ;
                if(request_range == null && pkg_file != null) {
                    pkg_file.close();
                }
                
                input_stream  = ExecuteDownload(http_client,  uri, request_range);
                byte buf[] = new byte[20480];
                
                for(int len = 0; (len = input_stream.read(buf)) != -1; ){
                    current_bytes += len ;
                    pkg_file.write(buf, 0, len);
                    // Resetting on each read means the limit counts failures in a row with no
                    // progress, not failures overall.
                    retry_times = 0 ;
                }
                finished = true;
                
            } catch (ConnectTimeoutException e) {
                // Every catch only counts the failure; the next pass builds a new Range from the
                // temp file's length.
                retry_times++;
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                retry_times++;
                e.printStackTrace(); 
            } catch (Exception e) {
                retry_times++;
                e.printStackTrace();
            } 
            
            try {
                if(pkg_file != null) {
                    pkg_file.close();
                }
                if (input_stream != null) {
                    input_stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            http_client.getConnectionManager().shutdown();
            
            // Example: Content-Length 100000 with 100000 bytes saved ends the loop and renames the
            // file, while 60000 after a finished read goes round again.
            if(!finished || current_bytes  < total_bytes ){
                continue;
            } else {
                LogUtil.i("download mm config succ");
                File tmp = new File(destination + "_tmp");
                // The temp file becomes the destination only here; if the loop gives up, the
                // partial _tmp file stays in place.
                tmp.renameTo(new File(destination));
                break;
            }
        }
    }

    
    public static String getConfTempPath(Context ctx){
        // Creates the package data directory if missing and returns the archive path inside it,
        // e.g. /data/data/<package>/mmconf.zip.
        String temp= "/data/data/" + ctx.getPackageName() + "/";        
        File f = new File(temp);
        if(!f.exists()){
            f.mkdirs();
        }
        
        return temp+"mmconf.zip";
    }
    
    /**
     * Issues a full GET only to read Content-Length, after replacing spaces in the URI with %20.
     */
    private static int GetTotalbyte(DefaultHttpClient defaulthttpclient, String uri) throws Exception {
        String url = uri.replaceAll(" ", "%20");
        int length = 0;
        HttpGet httpget = new HttpGet(url);
        defaulthttpclient.setRedirectHandler(new AppooleRedirectHandler());
        HttpResponse httpresponse = ExecuteWithRedirect(defaulthttpclient, httpget);

        Header zHeader = httpresponse.getLastHeader("Content-Length");
        if (zHeader != null) {
            length = Integer.parseInt(zHeader.getValue());
        }
        return length;
    }
    
    /** Runs the request and follows one Location reply, with or without a scheme. */
    private static HttpResponse ExecuteWithRedirect(DefaultHttpClient defaulthttpclient, HttpGet httpget) throws Exception {
        HttpResponse httpresponse = defaulthttpclient.execute(httpget);
        Header zHeader = httpresponse.getLastHeader("Location");
        if (zHeader != null) {
            String zLocation = zHeader.getValue().replaceAll(" ", "%20");
            String redirectUrl = zLocation.contains("://") ? zLocation : "http://" + zLocation;
            // Aborting the first request releases its connection before the second one is sent.
            httpget.abort();
            HttpGet redirectGet = new HttpGet(redirectUrl);
            httpresponse = defaulthttpclient.execute(redirectGet);
        }
        return httpresponse;
    }

    private static String  GetRequestRange(RandomAccessFile pkgFile){
        StringBuilder ret =  new StringBuilder("bytes=") ;
        try {
        	// Example: a 4096-byte temp file gives bytes=4096-, an open-ended range, and the seek
        	// places later writes after the saved bytes.
        	ret.append(String.valueOf(pkgFile.length())).append("-") ;
            pkgFile.seek(pkgFile.length());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString() ; 
    }

    private static InputStream ExecuteDownload(DefaultHttpClient defaulthttpclient,String uri, String request_range) throws Exception {
        InputStream instream = null;
        String url = uri.replaceAll(" ", "%20");
        HttpGet httpget = new HttpGet(url);
        httpget.addHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=GBK");
        // A 206 reply starts at the requested offset, while a 200 reply ignores the range and
        // starts at byte 0.
        httpget.addHeader("Range", request_range);
        defaulthttpclient.getParams().setParameter("http.protocol.content-charset", "GBK");
        defaulthttpclient.setRedirectHandler(new AppooleRedirectHandler());
        HttpResponse httpresponse = ExecuteWithRedirect(defaulthttpclient, httpget);
        
        int StatusCode = httpresponse.getStatusLine().getStatusCode();
        if (StatusCode == 200 || StatusCode == 206) {
            HttpEntity httpentity = httpresponse.getEntity();
            if (httpentity != null) 
                instream = httpentity.getContent();
            // For a 200 reply the saved prefix is skipped: stripping non-digits from bytes=4096-
            // leaves 4096. A null return, when neither status matched, makes the read in download
            // throw and count as a failed attempt.
            if (instream != null && StatusCode == 200)
                new DataInputStream(instream).skipBytes(Integer.parseInt(request_range.replaceAll("\\D", "")));
        }
        
        return instream;
    }

}
