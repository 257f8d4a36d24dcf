/*
 * Sends form-style POST bodies with 8-second timeouts and reads each reply as a single string.
 * sendHttpPost and sendErrorHttpPost only write the body and return the connection.
 * readHttpPostResponse then reads the status and body and disconnects. When a request times out,
 * the same parameters plus an error_code field are posted to the fixed error-report endpoint.
 */
package com.renralia.vlink.sdk;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 *
 * HttpPostを行うクラス
 */
public class HttpPost {
	/**
	 *
	 * 引数をhttpポストで送信する。
	 * タイムアウトした場合はエラー報告を送信する。
	 * @param _url URL
	 * @param _postParams PARAMS
	 * @return HttpURLConnection
	 */
	public static HttpURLConnection sendHttpPost(
			String _url,
			String _postParams,
			String _errorCode) {
		// The connection is returned even after a logged failure, and is null if the URL is
		// malformed; the caller reads the response.
		HttpURLConnection connection = null;
		try {
			URL url = new URL(_url);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			VLinkUtil.log(String.format("URL=%s", url));
			VLinkUtil.log(String.format("PARAMS=%s", _postParams));

			OutputStream out = connection.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(out);
			// getBytes uses the platform default charset, and no Content-Type header is set here.
			bos.write(_postParams.getBytes(), 0, _postParams.getBytes().length);
			bos.flush();
			bos.close();
		}catch(SocketTimeoutException e){
			VLinkUtil.log(String.format("Request timed out (%s)", e));

			// The report's body is only sent when its response is read.
			try {
				// The report's reply is read and discarded; the original connection is still
				// returned.
				readHttpPostResponse(sendErrorHttpPost(_postParams, _errorCode));
			} catch (Exception e2) {
				VLinkUtil.log(String.format("Exception (%s)", e2));
			}

		}catch(IOException e) {
			VLinkUtil.log(String.format("Request failed out (%s)", e));

		}catch(Throwable e) {
			VLinkUtil.log(String.format("Runtime exception (%s)", e));
		}

		return connection;
	}

	/**
	 *
	 * httpのレスポンスデータを返す。
	 */
	public static String getHttpPostResponseData(
			String _url,
			String _postParams,
			String _errorCode)
	{
		String strSubResCode = null;

		try {
			HttpURLConnection con = null;

			// Requests aimed at the error endpoint go straight to sendErrorHttpPost, which appends
			// error_code itself.
			if (_url.equals("https://errors.example/api/error_report/")) {
				con = sendErrorHttpPost(_postParams, _errorCode);
			} else {
				con = sendHttpPost(_url, _postParams, _errorCode);
			}

			// A null connection makes the reader throw, and the general catch below turns that
			// into a null result.
			strSubResCode = readHttpPostResponse(con);
		} catch (SocketTimeoutException e) {
			// タイムアウト処理
			VLinkUtil.log(String.format("ResponseData Request timed out (%s)", e));
			// The result then becomes the report's reply, handled by the same rules as any other
			// response.
			try {
				// レスポンス取得失敗時はエラー報告として再度送信
				HttpURLConnection errCon = sendErrorHttpPost(_postParams, _errorCode);

				strSubResCode = readHttpPostResponse(errCon);
			} catch (Exception e2) {
				VLinkUtil.log(String.format("Exception (%s)", e2));
			}
		} catch (Exception e) {
			VLinkUtil.log(String.format("Exception (%s)", e));
		}

		return strSubResCode;
	}

	/**
	 *
	 * httpのレスポンスデータを返す。
	 */
	private static String readHttpPostResponse(
			HttpURLConnection _con)
	throws Exception
	{
		StringBuffer sb = new StringBuffer();
		Integer responseCode = null;
		String stringResponse = null;

		try {
			responseCode = _con.getResponseCode();

			VLinkUtil.log(String.format("responseCode: %s", responseCode));

			InputStream inputStream = null;

			// Statuses of 400 and above are read from the error stream, since getInputStream
			// throws for them.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST){
				inputStream = _con.getErrorStream();
			} else {
				inputStream = _con.getInputStream();
			}

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedreader = new BufferedReader(inputStreamReader);

			String line;
			// readLine strips line breaks, so a multi-line body is joined with no separator:
			// "a\nb" becomes "ab".
			while ((line = bufferedreader.readLine()) != null) {
				sb.append(line);
			}

			stringResponse = sb.toString();

			VLinkUtil.log(String.format("stringResponse: %s", stringResponse));

		} catch (Exception e) {
			VLinkUtil.log(String.format("Failed to read response. (%s)", e.getMessage()));
			throw e;
		} finally {
			// The connection is disconnected on success and on failure alike, so callers cannot
			// reuse it.
			if (_con != null) {
				_con.disconnect();
			}
		}

		// 空のレスポンスはnull、200以外のレスポンスは-1として返す
		if (stringResponse != null && stringResponse.length() != 0) {
			// Example: status 404 with body "not found" returns "-1", status 200 with body "ok"
			// returns "ok", and any status with an empty body returns null.
			if (responseCode != null && responseCode != HttpURLConnection.HTTP_OK) {

				if(!stringResponse.equals("-1")) {
					stringResponse = "-1";
				}

				VLinkUtil.log(String.format("HTTP ResponseCode: %s", responseCode));
			}
		} else {
			stringResponse = null;
		}

		return stringResponse;
	}

	/**
	 *
	 * クライアントから発生したエラーをサーバーに通知する
	 * @param _postParams
	 * @param _errorCode
	 */
	public static HttpURLConnection sendErrorHttpPost(
			String _postParams,
			String _errorCode) {

		// Failures are only logged; the returned connection is null when it could not be opened,
		// and the caller reads the reply.
		HttpURLConnection errCon = null;
		String paramString = _postParams;
		try {
			URL url = new URL("https://errors.example/api/error_report/");

			errCon = (HttpURLConnection) url.openConnection();
			errCon.setRequestMethod("POST");
			errCon.setConnectTimeout(8000);
			errCon.setReadTimeout(8000);
			errCon.setUseCaches(false);
			errCon.setDoInput(true);
			errCon.setDoOutput(true);

			// Example: params "a=1" and code "E5" give "a=1&error_code=E5"; the code is not
			// URL-encoded.
			paramString += String.format("&error_code=%s", _errorCode);

			VLinkUtil.log(String.format("ERROR_URL=%s", url));
			VLinkUtil.log(String.format("ERROR_PARAMS=%s", paramString));

			DataOutputStream dos = new DataOutputStream(errCon.getOutputStream());
			// writeBytes keeps only the low byte of each char, so characters outside Latin-1 are
			// not sent intact.
			dos.writeBytes(paramString);
			dos.flush();
			dos.close();

		}catch(SocketTimeoutException e){
			VLinkUtil.log(String.format("Request timed out (%s)", e));

		}catch(IOException e) {
			VLinkUtil.log(String.format("Request failed (%s)", e));

		}catch(Throwable e) {
			VLinkUtil.log(String.format("Runtime exception (%s)", e));
		}

		return errCon;
	}

}
