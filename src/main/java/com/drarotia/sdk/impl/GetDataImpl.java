/*
 * Sends a request string to a given URL by HTTP POST and returns the response body as text. login
 * and pay both delegate to doRequest, which opens an HttpURLConnection, writes the parameter as
 * the body and joins the response lines; failures are printed rather than thrown. getInstance
 * creates one instance lazily, and its urlConn field holds the connection of the latest doRequest
 * call. doRequest2 and parseIs2Str form a second path: an Apache HttpClient POST with retries that
 * returns the raw stream, and a reader that turns a stream into text with all whitespace stripped.
 */
package com.drarotia.sdk.impl;

import android.content.Context;

import com.drarotia.sdk.utils.DyLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class GetDataImpl {

	private static GetDataImpl instance;

	private GetDataImpl(Context context) {
	}

	/**
	 * 获取GetDataImpl实例，单例模式
	 * 
	 * @param ctx
	 * @return
	 */
	public static GetDataImpl getInstance(Context ctx) {
		// The constructor ignores the context, so the first call fixes the instance and later ctx
		// arguments have no effect.
		if (instance == null) {
			instance = new GetDataImpl(ctx);
		}
		return instance;
	}

	/**
	 * 用户登录信息时，用到此方法
	 * 
	 * @return
	 */
	public String login(String url,String param) {
		// Same request path as pay; the two differ only by name.
		return doRequest(url, param);
	}
	/**
	 * Each doRequest call overwrites this field and reads it again in its finally block to
	 * disconnect.
	 */
	HttpURLConnection urlConn = null;
	/**
	 * 拉起充值界面以及充值状态时，用是此方法
	 * @param url
	 * @param param
	 * @return
	 */
	public String pay(String url, String param) {
		return doRequest(url, param);
	}

	/**
	 * 使用HTTP请求平台接口
	 *
	 * @param urls
	 * @param param
	 * @return
	 */
	private String doRequest(String urls, String param) {
		// On a bad URL or an I/O error the exception is printed and whatever was read so far is
		// returned, often "".
		String result = "";
		try {
			// 使用HttpURLConnection类
			URL url = new URL(urls);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			//修改Content-Type
			urlConn.setRequestProperty("Content-Type","text/html");
			urlConn.connect();
			// The parameter goes out as UTF-8 bytes.
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			// 编码结果不使用，写入的仍是原始参数
			URLEncoder.encode(param,"UTF_8");
			// 将要上传的内容写入流中
			out.write(param.getBytes("UTF-8"));
			// 刷新、关闭
			out.flush();
			out.close();
			System.out.println(param);
			// 获取请求返回内容
			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			while ((inputLine = buffer.readLine()) != null) {
				// Each line loses its terminator and gets "\n" appended, so a body with lines "a"
				// and "b" comes back as "a\nb\n".
				result = result + inputLine + "\n";
			}
			System.out.println(result);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The catch also absorbs the NullPointerException when urlConn is still null.
				urlConn.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 网络访问获得inputstream的方法
	 *
	 * @param url
	 * @param param
	 * @return
	 */
	private InputStream doRequest2(String url, String param) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Connect and read timeouts are both 30000 ms.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		params.setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 30000);

		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("content-type",
				"text/html");

		if (param != null) {
			// getBytes() without a charset uses the platform default, while doRequest encodes with
			// UTF-8.
			HttpEntity entity = new ByteArrayEntity(param.getBytes());
			httpPost.setEntity(entity);
		}

		// 重复两次
		for (int i = 0; i < 2; i++) {
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);

				int status = httpResponse.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					return httpResponse.getEntity().getContent();
				}
			} catch (ClientProtocolException e) {
				DyLog.msg("网络连接异常");
				e.printStackTrace();
			} catch (IOException e) {
				DyLog.msg("网络连接异常");
				e.printStackTrace();
			}
			try {
				Thread.currentThread().sleep(3000);
			} catch (InterruptedException e) {
				DyLog.msg("网络连接异常");
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * 将 InputStream 转换成 String
	 *
	 * @param is
	 *            InputStream
	 * @return 去除空白后的 String
	 */
	private String parseIs2Str(InputStream is) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		String json;
		try {
			// Reads in 1024-byte chunks until end of stream. A null stream raises a
			// NullPointerException, which is caught below and yields null.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			json = new String(bos.toByteArray());
			if (json != null) {

				// Removes every whitespace character, even inside quoted values: { "a": "b c" }
				// becomes {"a":"bc"}.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(json);
				json = m.replaceAll("");
			} else {
				json = "";
			}
			return json;
		} catch (IOException e) {
			DyLog.msg("数据获取异常");
			e.printStackTrace();
		} catch (NullPointerException e) {
			DyLog.msg("数据获取异常");
			e.printStackTrace();
		} catch (Exception e) {
			DyLog.msg("数据获取异常");
			e.printStackTrace();
		} finally {
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					DyLog.msg("数据获取异常");
					e.printStackTrace();
				}
		}
		// Reached only after an exception, so callers get null for read failures and "" only for
		// an empty stream.
		return null;
	}

}
