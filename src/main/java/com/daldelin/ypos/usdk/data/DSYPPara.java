package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.daldelin.ypos.usdk.aidl.AidlDSYP;
import com.daldelin.ypos.usdk.util.PropertyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Sends a DSYP query with the shop name to the DSYP server and returns its JSON reply. */
public class DSYPPara extends AidlDSYP.Stub {
	public DSYPPara(Context context) {
	}

	/** null when the server cannot be reached. */
	@Override
	public String getInfo(String query, String shopName) throws RemoteException {
		HttpURLConnection conn = null;
		try {
			byte[] body = (query + "&shop_name=" + URLEncoder.encode(shopName, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(PropertyUtil.getProperty("DSYP_Url")).openConnection();
			int timeout = PropertyUtil.getPropertyInt("TCP_Timeout_Second") * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			Log.e("DSYPPara", "DSYP server: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
