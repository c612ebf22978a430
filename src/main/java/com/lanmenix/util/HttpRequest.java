/*
 * Posts one request body to a server endpoint and returns whether the server reported success, or
 * streams a download to a listener. The constructor opens and connects an HttpURLConnection to the
 * stored server address plus the endpoint name, attaching any saved session cookie. request then
 * writes the body, reads the whole reply, stores it through DataAccess, captures a new cookie
 * after GetRandomNumber, and checks the parsed result code. The connection is opened only once, so
 * each instance serves one exchange.
 */
package com.lanmenix.util;

import android.content.Context;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnReadProgressListener;
import com.lanmenix.scp50.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@SuppressWarnings({"ALL"})
public class HttpRequest {
    private String sessionid;
    private HttpURLConnection conn;
    private Context mContext;
    private String addr;
    private OnReadProgressListener progressListener;

    public HttpRequest(Context mContext, String addr) {
        openConnection(addr);
        this.mContext = mContext;
        this.addr = addr;
    }

    /**
     * 访问web服务，将请求结果返回
     *
     * @param req web服务请求内容
     * @return 请求成功或失败
     */
    public boolean request(String req) {
        // conn stays null when creating the URL or opening the connection threw in openConnection.
        if (conn == null) {
            ResponseParser.setMessage(mContext.getString(R.string.can_not_connect_to_server));
            return false;
        }

        write(req);
        String res = read();
        Utility.printLog(res);

        // read returns an empty string on any exception, so an I/O failure and an empty reply both
        // end up here.
        if (res.equals("")) {
            ResponseParser.setMessage(mContext.getString(R.string.can_not_connect_to_server));
            return false;
        }

        DataAccess.saveRequestResult(addr, res);
        sessionid = DataAccess.getSessionID();

        // Only the GetRandomNumber reply's set-cookie header replaces the stored session; other
        // endpoints keep the stored one.
        if (addr.equals("GetRandomNumber")) {
            getSessionID();
        }

        ResponseParser xmlParser = new ResponseParser(addr);
        xmlParser.parseXml(res);
        String i = xmlParser.getCode();
        // Success only when the parsed code is exactly "1"; a missing code counts as failure.
        return i != null && i.equals("1");

    }

    private void getSessionID() {
        String s = conn.getHeaderField("set-cookie");
        if (s != null) {
            int end = s.indexOf(";");
            // Keeps the part before the first ";", so "SID=abc; Path=/" is stored as "SID=abc".
            sessionid = end >= 0 ? s.substring(0, end) : s;
            DataAccess.saveSessionID(sessionid);
        }
    }

    private void setSessionID() {
        sessionid = DataAccess.getSessionID();
        if (sessionid != null) {
            conn.setRequestProperty("cookie", sessionid);
        }
    }

    /**
     * 打开连接
     *
     * @param addr web服务地址
     */
    private void openConnection(String addr) {
        try {
            conn = (HttpURLConnection) (new URL(DataAccess.getServerAddress() + "/" + addr)).openConnection();
            // Must run before connect(), because HttpURLConnection rejects new request properties
            // once it is connected.
            setSessionID();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String read() {
        try (InputStream inputStream = conn.getInputStream();
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // Lines are trimmed and joined with no separator, so the returned text has no line
                // breaks.
                stringBuilder.append(line.trim());
            }

            bufferedReader.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public boolean downLoadFile(String req){
        if (conn == null){
            return false;
        }

        write(req);
        try (InputStream inputStream = conn.getInputStream()) {
            byte[] b = new byte[4096];
            int len;
            // Returns false without reading when no listener is set, even though the request body
            // has already been written.
            if(progressListener == null){
                return false;
            }

            while((len = inputStream.read(b)) != -1){
                // The same buffer is reused on each pass. Only the first len bytes are valid, and
                // the listener must copy them before returning.
                progressListener.onReadProgress(b,len);
            }

            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void write(String req) {
        if (conn != null) {
            try {
                OutputStream outputStream = conn.getOutputStream();
                // getBytes() uses the platform default charset, while replies are decoded as
                // UTF-8.
                outputStream.write(req.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setReadProgressListener(OnReadProgressListener progressListener){
        this.progressListener = progressListener;
    }
}
