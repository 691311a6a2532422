/*
 * Performs blocking HTTP requests and returns the body as raw bytes, a JSONObject or a decoded
 * Bitmap. Each typed getter calls getByteArrayFromURL and converts its result. Every failure is
 * printed and turned into a null return, so callers only need to check for null. The one-argument
 * overloads issue a GET with no form fields.
 */
package jp.ne.lorvabex.android.tgad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

class HttpClient
{
	/**
	 * Opens the connection and, for POST, writes the fields as key=encoded-value pairs joined by
	 * newlines. It then reads the whole body in 1024-byte chunks. Any exception leaves returnByte
	 * null. posts is read only for POST, so GET callers pass null.
	 */
	public static byte[] getByteArrayFromURL(String URLString,String method,HashMap<String, String> posts)
	{
		byte[] tempByte = new byte[1024];
		byte[] returnByte = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			URL targetURL = new URL(URLString);
			conn = (HttpURLConnection) targetURL.openConnection();
			// Allows 5 seconds to establish the connection.
			conn.setConnectTimeout(5000);
			if (method.equals("POST")){
				conn.setRequestMethod(method);
				conn.setDoOutput(true);
			}
			// setRequestMethod and setDoOutput have to come before this call, because neither can
			// be changed once the connection is open.
			conn.connect();
			
			if (method.equals("POST")){
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
				BufferedWriter bw = new BufferedWriter(osw);
				String[] params = new String[posts.size()];
				int count= 0;
				for(Map.Entry<String, String> post: posts.entrySet()){
					// Only the values are URL-encoded as UTF-8; keys are written as they are.
					params[count++] = post.getKey() + "=" + URLEncoder.encode(post.getValue(),"utf-8");
				}
				bw.write(StringUtils.join(params, "\n"));
				bw.close();
				osw.close();
			}
			
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int size = 0;
			while ((size = is.read(tempByte)) != -1){
				baos.write(tempByte, 0, size);
			}
			returnByte = baos.toByteArray();
		}
		catch (ProtocolException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.disconnect();//コネクションクローズ
				}
				
				if(is != null)
				{
					is.close();
				}
				
				if(baos != null)
				{
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A failure while closing discards a body that was already read and returns null.
				return null;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
		}
		return returnByte;
	}
	
	public static byte[] getByteArrayFromURL(String URLString)
	{
		return getByteArrayFromURL(URLString, "GET", null);
	}
	
	public static JSONObject getJSON(String URLString,String method,HashMap<String, String> posts)
	{
		byte[] resultByte = getByteArrayFromURL(URLString, method, posts);
		if(resultByte == null)
		{
			return null;
		}
		
		// Decodes the bytes with the platform default charset.
		String resultString = new String(resultByte);
		
		JSONObject jsonObj = null;
		try 
		{
			jsonObj = new JSONObject(resultString);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		return jsonObj;
	}
	
	public static JSONObject getJSON(String URLString){
		return getJSON(URLString,"GET",null);
	}
	
	public static Bitmap getImage(String URLString,String method,HashMap<String, String> posts)
	{
		byte[] resultByte = getByteArrayFromURL(URLString, method, posts);
		if(resultByte == null)
		{
			return null;
		}
		// decodeByteArray returns null when the bytes are not a supported image, so null covers
		// both network and decode failures.
		return BitmapFactory.decodeByteArray(resultByte, 0, resultByte.length);
	}
	
	public static Bitmap getImage(String URLString){
		return getImage(URLString,"GET",null);
	}
}
