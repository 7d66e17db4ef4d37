/*
 * Sends one report over HTTP and turns the outcome into callbacks. excute checks the network, asks
 * onPreExecute, takes the URL, headers and body from the subclass and opens the connection through
 * connect. It then writes the body, reads the status and body with readResponse, and calls
 * onPostExecute for status 200 or onFailedExecute otherwise. The connection and response streams
 * are instance fields shared by connect, readResponse and destroyed, and destroyed clears them
 * once a call has connected. One instance must therefore run one excute at a time.
 */
package com.quavivik.bisdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavivik.bisdk.analytics.constant.SdkConstants;
import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.utils.CountUtils;
import com.quavivik.bisdk.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpHead;

/**
 * Subclasses supply the URL, headers, body writer and success handling, and Info is the payload
 * passed unchanged to every hook.
 */
public abstract class AbsReport<Info extends IReportInfo> implements IReport<Info> {
    /**
     * 30 * 1000 = 30000 ms, used by connect for both the connect and the read timeout.
     */
    public static final int TIMEOUT = 30 * 1000;
    /**
     * Assigned by connect and set back to null by destroyed, which excute runs whenever connect
     * returned true.
     */
    protected HttpURLConnection mConn;
    /**
     * Shared read buffer for readResponse; sharing it is another reason calls must not overlap.
     */
    private byte[] buffer = new byte[2048];
    /**
     * The response streams and buffer of the current call, kept in fields so destroyed can close
     * them whichever way excute leaves.
     */
    private InputStream mIn;
    private GZIPInputStream mZin;
    private ByteArrayOutputStream mBaos;

    @Override
    public boolean excute(Context context, String requestMethod, Info info) {
        if (!checkNetwork(context.getApplicationContext())) {
            onFailedExecute(404, "network error that can't to be used.", info);
            return false;
        }
        boolean result = false;
        if (!onPreExecute(info)) {
            return result;
        }
        String url = createDefaultUrl();

        // HttpHead only carries header pairs here; connect copies them onto the connection and
        // never sends its request line.
        HttpHead head = createDefaultHead();
        boolean hasException = false;
        String exceptionMessage = "";
        if (connect(url, head, requestMethod)) {

            OutputStream out = null;
            try {
                if (enableGZip()) {
                    // With enableGZip the body is wrapped in GZIP; closing the stream finishes it.
                    out = new GZIPOutputStream(mConn.getOutputStream());
                } else {
                    out = mConn.getOutputStream();
                }
                write(out, info);
                // The body is closed (a GZIP body finished) before the response code is read.
                out.close();
                final int code = mConn.getResponseCode();
                final byte[] response = readResponse();
                Log.i("Responce code:", code + "");
                Log.i("Responce", new String(response, "UTF-8"));
                // Only exactly 200 counts as success, so a 201 or 204 is passed to onFailedExecute
                // with its body as text.
                if (code == HttpURLConnection.HTTP_OK) {
                    onPostExecute(code, response, info);
                    // The finally block still runs destroyed before this value is returned.
                    return true;
                } else {
                    onFailedExecute(code, new String(response, "UTF-8"), info);
                }
            } catch (IOException e) {
                hasException = true;
                // getMessage can be null, and then the failure text becomes "hasException error
                // --null".
                exceptionMessage = e.getMessage();
            } catch (Exception e) {
                hasException = true;
                exceptionMessage = e.getMessage();
            } finally {
                // Here out is still open only if write or an earlier step threw before the first
                // close.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                destroyed();
            }
        }
        // Runs after the finally block, so the connection is already released when the failure
        // hook sees the message.
        if (hasException) {
            onFailedExecute(100, "hasException error --" + exceptionMessage, info);
        }

        // Still false here, since the only successful path returns from inside the try.
        return result;
    }

    protected boolean checkNetwork(Context context) {
        // The preference is read as an int with default 0, and only a stored 1 passes true to
        // NetworkUtils. A return value of 1 from isNetworkAvailable is the one result treated as
        // unusable.
        return 1 != NetworkUtils.isNetworkAvailable(context, SharedDatabase.instance().getInt(SdkConstants.PREFERENCE_KEY_ONLY_WIFI, 0) == 1);
    }

    protected abstract String createDefaultUrl();

    protected abstract HttpHead createDefaultHead();

    protected abstract void write(OutputStream out, Info info) throws IOException;

    /**
     * Returns false for a null or empty URL or for any exception during setup. openConnection does
     * not contact the server yet; that happens when excute asks for the output stream.
     */
    protected boolean connect(String url, HttpHead head, String requestMethod) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean result = false;
        try {
            mConn = (HttpURLConnection) new URL(url).openConnection();
            mConn.setDoInput(true);
            mConn.setDoOutput(true);
            mConn.setRequestMethod(requestMethod);
            mConn.setConnectTimeout(TIMEOUT);
            mConn.setReadTimeout(TIMEOUT);
            if (head != null) {
                // addRequestProperty keeps earlier values, so a header name given twice is sent
                // with both values.
                for (Header header : head.getAllHeaders()) {
                    mConn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            result = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onPreExecute(Info info) {
        // The default accepts every report.
        return true;
    }

    @Override
    public abstract boolean onPostExecute(int code, byte[] response, Info info);

    @Override
    public void onFailedExecute(int failedCode, String failedMsg, Info info) {
        // info must not be null, because both log lines call toString on it.
        Log.d("AbsReport", " failed -- error code:" + failedCode + " that because " + failedMsg + " : " + info.toString());
        AnalyticsAgent.log(0, getClass().getSimpleName() + " failed -- error code:" + failedCode + " that because " + failedMsg + " : " + info.toString());
        CountUtils.parserBiReportValid(failedCode, failedMsg, info);
    }

    /**
     * Builds a ZIP archive with a single entry named "gzip" holding all of data, a different
     * format from the GZIP stream excute uses when enableGZip returns true. Closing baos has no
     * effect, so toByteArray still returns the bytes.
     */
    public byte[] zip(byte[] data) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ZipEntry ze = new ZipEntry("gzip");
        ZipOutputStream zos = new ZipOutputStream(baos);
        zos.putNextEntry(ze);
        zos.write(data, 0, data.length);
        zos.close();
        baos.close();
        return baos.toByteArray();
    }

    protected final byte[] readResponse() throws IOException {
        // An error status carries its body on the error stream, which is null when there is none.
        mIn = mConn.getResponseCode() >= 400 ? mConn.getErrorStream() : mConn.getInputStream();
        mBaos = new ByteArrayOutputStream();
        if (mIn == null) {
            return mBaos.toByteArray();
        }
        String contentEncoding = mConn.getContentEncoding();
        // The check matches "gzip" anywhere in the header, so "x-gzip" is also decompressed.
        if (contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
            mZin = new GZIPInputStream(mIn);
            int len;
            // Each read fills at most the 2048-byte buffer, so a 5000-byte body takes at least
            // three reads, for example 2048, 2048 and 904 bytes.
            while ((len = mZin.read(buffer)) != -1) {
                mBaos.write(buffer, 0, len);
            }
        } else {
            int len;
            while ((len = mIn.read(buffer)) != -1) {
                mBaos.write(buffer, 0, len);
            }
        }

        return mBaos.toByteArray();
    }

    /**
     * Each field is checked for null, closed and set to null, so a second call does nothing.
     * Closing the stream errors are logged and do not stop the later steps, and disconnect
     * releases the connection last.
     */
    protected final void destroyed() {
        if (mIn != null) {
            try {
                mIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mIn = null;
        }
        if (mZin != null) {
            try {
                mZin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mZin = null;
        }
        if (mBaos != null) {
            try {
                mBaos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mBaos = null;
        }
        if (mConn != null) {
            mConn.disconnect();
            mConn = null;
        }
    }

}
