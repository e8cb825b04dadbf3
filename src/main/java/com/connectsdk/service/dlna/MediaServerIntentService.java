/*
 * Runs a small HTTP server on the device's Wi-Fi address that serves remote images as cached JPEG
 * files under random keys. A caller first stores a remote URL with saveUrlMapping and gets back a
 * UUID key. A request for "/<key>" then looks that URL up in the "URLS" shared preferences,
 * downloads and scales the image into the cache directory on the first request, and streams the
 * cached file. After each fetch, the same preferences file also receives an entry from the remote
 * URL to the cached path, so both kinds of key share one namespace. Each handled intent creates
 * and starts a new server instance.
 */
package com.connectsdk.service.dlna;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.connectsdk.service.DLNAService;
import com.connectsdk.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class MediaServerIntentService extends IntentService {
	
	/**
	 * Name of the shared preferences file that holds both the UUID-to-URL entries and the
	 * remote-URL-to-local-path entries.
	 */
	private static final String PREFS = "URLS";
	/**
	 * Fixed port the server binds on; if the bind fails, start throws, and onHandleIntent only
	 * logs it.
	 */
	public static final int PORT = 43970;
	public static final String TAG = DLNAService.class.getName() + "-serv";

	/**
	 * Holds the most recently started server; each handled intent replaces it with a new instance.
	 */
	private MyHTTPD server = null;

	public MediaServerIntentService() {
		super("MediaServerIntentService");
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.i(TAG, "Handling intent");
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			Log.i(TAG, "2Handling intent");
	        WifiInfo info = wm.getConnectionInfo();
	        Log.i(TAG, "3Handling intent");
			server = new MyHTTPD(Formatter.formatIpAddress(info.getIpAddress()));
			Log.i(TAG, "4Handling:" + Formatter.formatIpAddress(info.getIpAddress()));
			// start opens the listener and returns; exceptions such as a failed bind land in the
			// catch below and are only logged.
			server.start();
		} catch(Exception e) {
			Log.i(MediaServerIntentService.class.getName(), "Handling: exp " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the URL under a fresh random UUID and returns it, so two calls with the same URL give
	 * two different keys. commit writes synchronously, so the server can resolve the key as soon
	 * as this returns.
	 */
	public static String saveUrlMapping(Context mContext, String url) {
		String uuid = UUID.randomUUID().toString();
		SharedPreferences sett = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sett.edit();
		ed.putString(uuid, url);
		ed.commit();
		Log.i(MediaServerIntentService.class.getName(), uuid + " -->" + url);
		return uuid;
	}
	
	/**
	 * Keys the entry by the remote URL itself, in the same preferences as the UUID keys; saving
	 * again for the same remote URL overwrites the earlier path.
	 */
	public static void saveLocalUrlMapping(Context mContext, String remoteUrl, String archiveUrl) {
		SharedPreferences sett = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sett.edit();
		ed.putString(remoteUrl, archiveUrl);
		ed.commit();
	}
	
	/**
	 * Returns null when no cached path was recorded for the remote URL.
	 */
	public String getLocalFileForMapping(Context mContext, String remoteUrl) {
		SharedPreferences sett = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sett.getString(remoteUrl, null);
	}
	
	/**
	 * Returns null for an unknown key; the preference is read once for the log and again for the
	 * result.
	 */
	public static String getUrlMapping(Context mContext, String key) {
		SharedPreferences sett = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Log.i(MediaServerIntentService.class.getName(), key + " rec-->" + sett.getString(key,null));
		return sett.getString(key,null);
	}
	

	/**
	 * Binds to the given host on PORT and answers each request by looking up the cached JPEG named
	 * by the request path.
	 */
	private class MyHTTPD extends NanoHTTPD {

		public MyHTTPD(String ip) throws IOException {
			super(ip, PORT);
		}

		@Override
		public void start() throws IOException {
			super.start();
			Log.i(TAG, "serving at:" + super.getHostname() + " " + super.getListeningPort());
		}

		@Override
		public Response serve(IHTTPSession session) {
		    	Log.i(TAG, "1request from :" + session.getMethod()
		    	+ " " + session.getParms()
		        + " "  + session.getUri()
		        + " "  + session.getQueryParameterString()
		        + " "  + session.getHeaders()
		        );
			
			FileInputStream fis = null;
			File f = null;
		    try {
		    	
		    	// the request path (without the leading slash) is the mapping key
		    	String url = "";
		    	if(session.getUri() != null) {
		    		url = session.getUri();
		    		// "/abc" becomes "abc"; a path of three characters or fewer keeps its slash,
		    		// so getFile rejects it because it contains '/'.
		    		if(url.length() > 3) url = url.substring(1);
		    	}
		    	// getFile returns null for an invalid key or any download failure. The stream
		    	// constructor then throws, which leaves fis null and the request gets a 404.
		    	f = getFile(getApplicationContext(), url);
				fis = new FileInputStream(f);
				// HEAD sends no body, so its stream is closed at once.
				if(Method.HEAD == session.getMethod()) fis.close();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	Log.i(TAG, "boom :" , e);
		    }
			
		    // The request ends here with an empty-bodied 404.
		    if(fis == null) {
		    	return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
		    }
		    Response res = null;
		    Log.i(TAG, "Method:" + session.getMethod());
		    // The HEAD reply has an empty body but sets Content-Length to the file size by hand,
		    // so the client learns the length without receiving the data.
		    if (Method.HEAD == session.getMethod()) {
		    	res = newFixedLengthResponse(Response.Status.OK, "image/jpeg", "");
		    	res.addHeader("Accept-Ranges", "bytes");
		    	res.addHeader("Access-Control-Allow-Origin", "*");
		    	// A 250000-byte cached file, for example, gives "250000".
		    	res.addHeader("Content-Length", String.valueOf(f.length()));
		    	res.addHeader("Connection", "close");
		    	// Built from the current time, so each HEAD reply carries a different ETag.
		    	res.addHeader("ETag", "taggedd-" + System.currentTimeMillis());
		    	// These DLNA headers mark the stream as the medium JPEG profile; their values are
		    	// fixed and do not depend on the file served.
		    	res.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_MED;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000");
		    	res.addHeader("DAAP-Server", "iTunes/11.0.5 (OS X)");
		    	res.addHeader("Date", "Wed, 12 Apr 2017 07:50:09 UTC");
		    	res.addHeader("Last-Modified", "2013-08-18T20:16:55Z");
		    	res.addHeader("TransferMode.DLNA.ORG", "Interactive");
		    } else {
		    	// Requests other than HEAD get the open file stream with its exact length as the
		    	// body.
		    	res = newFixedLengthResponse(Response.Status.OK, "image/jpeg", fis, f.length());
			
				res.addHeader("Access-Control-Allow-Origin", "*");
				res.addHeader("Connection", "Keep-Alive");
				res.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_MED;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000");
				res.addHeader("DAAP-Server", "iTunes/11.0.5 (OS X)");
				res.addHeader("Date", "Wed, 12 Apr 2017 07:50:09 UTC");
				res.addHeader("Last-Modified", "2013-08-18T20:16:55Z");
				res.addHeader("TransferMode.DLNA.ORG", "Interactive");
		    }
	
		    return res;
		}
	}
	
	
	// Downloads the mapped image, scales it to 1920x1080 and stores it as a JPEG in the cache dir
	private File getFile(Context mContext, String uuid) {
		
		
		File f = null;
		try {
			InputStream inputStream = null;
			File cacheDir = mContext.getCacheDir();
			// Rejects a null key or any key containing a path separator, so the file name built
			// below stays inside the cache directory.
			if(uuid == null || uuid.indexOf('/') >= 0 || uuid.indexOf(File.separatorChar) >= 0) {
				Log.i(TAG, "Invalid mapping key");
				return null;
			}
			f = new File(cacheDir, uuid + ".jpg");
			Log.i(TAG, "File bef " + f.getAbsolutePath());
			// A cached file is reused as is, without checking whether the mapped URL has changed.
			if(!f.exists()) {
				Log.i(TAG, "Saving :" + uuid + " url :" + getUrlMapping(mContext,uuid));
				// For an unknown key, getUrlMapping returns null, the URL constructor throws, and
				// the catch makes the method return null.
				inputStream = new URL(getUrlMapping(mContext,uuid)).openStream();
				Bitmap icon = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				// Scales to exactly 1920x1080 whatever the source aspect ratio, without filtering;
				// if the data was not a decodable image, icon is null, this call throws, and the
				// method returns null.
				Bitmap bMap = Bitmap.createScaledBitmap(icon, 1920, 1080, false);
				FileOutputStream out = new FileOutputStream(f);
				// Quality 100 is the highest JPEG quality setting.
				bMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				Log.i(TAG, "file size:" + f.length());
			} else {
				Log.i(TAG, "File already in cache" );
			}
			
			// The remote-to-local mapping is recorded only when the file exists and is at least
			// 10 bytes long.
			if(f.exists() && f.length() >= 10) {
				saveLocalUrlMapping(mContext, getUrlMapping(mContext,uuid), f.getAbsolutePath());
			}
			
			Log.i(TAG, "File " + f.getAbsolutePath());
			
		} catch (Exception e) {
			// Any failure returns null, which serve turns into a 404.
			f = null;
			Log.i(TAG, "getFile failed :", e);
		}
		return f;
	}

}
