/*
 * Builds an XML GetSecurityToken request and posts it to the configured server's authentication
 * endpoint. start() builds the URL from the configuration singleton, then calls getRequestBody()
 * for the payload. It hands both, with mHandler, to the network manager. If serialization fails,
 * getRequestBody records error 1001, calls finishedCallback() and returns null.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.os.Handler;

import com.book.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParserException;

public class GetSecurityTokenTask extends AbstractTask {
    /**
     * Passed with each request in start() to receive the network response.
     */
    private AbstractHttpHandler mHandler = new AbstractHttpHandler();

    private String errorCode = null;

    private String mUrl = null;

    @SuppressWarnings("unused")
    public static String token = null;

    public GetSecurityTokenTask(Context context, Handler handler) {
        super(context, handler);
    }

    public String getErrCode() {
        return errorCode;
    }

    @Override
    protected byte[] getRequestBody() {

        // Stays null if serialization throws, so callers never get a partial body.
        byte[] ret = null;
        try {
            Logger.info("GetSecurityTokenTask", "start getRequestBody ");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            FastXmlSerializer xmlSerializer = new FastXmlSerializer();
            new FastXmlSerializer();
            xmlSerializer.setOutput(bos, "utf-8");
            // The declared encoding matches the output stream's encoding, so the declaration
            // agrees with the bytes written.
            xmlSerializer.startDocument("utf-8", true);

            // The Request root carries namespace attributes; it holds operation first, then
            // Authentication with userName and md5Password.
            xmlSerializer.startTag(null, "Request");
            xmlSerializer.attribute(null, "xmlns", "http://csg.jil.org/NR");
            xmlSerializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

            xmlSerializer.startTag(null, "operation");
            xmlSerializer.text("GetSecurityToken");
            xmlSerializer.endTag(null, "operation");

            xmlSerializer.startTag(null, "Authentication");

            xmlSerializer.startTag(null, "userName");
            xmlSerializer.text("YOUR_USERNAME");
            xmlSerializer.endTag(null, "userName");

            xmlSerializer.startTag(null, "md5Password");
            xmlSerializer.text("YOUR_MD5_PASSWORD");
            xmlSerializer.endTag(null, "md5Password");

            xmlSerializer.endTag(null, "Authentication");
            // Tags close in reverse order of opening; endDocument() then completes the output.
            xmlSerializer.endTag(null, "Request");

            xmlSerializer.endDocument();

            bos.flush();

            ret = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            // Reports code 1001 with the exception message and signals completion before the body
            // is returned as null.
            setError(1001, e.getMessage());
            finishedCallback();
            ret = null;
        }
        return ret;

    }

    public String getToken() {
        return token;
    }

    @Override
    @SuppressWarnings("unused")
    protected void parseResponseBody(byte[] body) throws XmlPullParserException, IOException {

        while (true) {

            // Both decoding to a String and re-encoding use the platform default charset.
            String bodyString = new String(body);
            byte[] bodyBytes = bodyString.getBytes();
            ByteArrayInputStream streamReader = new ByteArrayInputStream(bodyBytes);
            InputStreamReader inr = new InputStreamReader(streamReader);

            new StringBuilder().append("Response body parsing............");
            Logger.info("GetSecurityTokenTask", null);
            // The break ends the loop after a single pass.
            break;

        }

    }

    public void start() {

        new StringBuilder();
        // The NR server address from configuration with "/authentication" appended.
        mUrl = Configuration.getConfigurationSigleTon().getNRServer() + "/authentication";
        new StringBuilder().append("GetSecurityTokenTask url:");
        Logger.debug("GetSecurityTokenTask", mUrl);

        // Built before the request is sent; a null result from a failed build is passed on as is.
        byte[] mRequestData = getRequestBody();

        // A POST with null as the third argument; the reply goes to mHandler.
        NetworkManager.getInstance(mContext).requestURL("POST", mUrl, null, mRequestData,
                mHandler);

    }

}
