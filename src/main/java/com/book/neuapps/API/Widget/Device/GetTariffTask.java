/*
 * Builds an XML request for the customer tariff information of the device's own phone number and
 * posts it to the network server. start() reads the line number and builds the URL from the
 * configured NR server. It then calls getRequestBody() and hands the body to the shared
 * NetworkManager along with this task's handler. getRequestBody() uses the number that start()
 * stores, so it must run after that step.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.book.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParserException;

public class GetTariffTask extends AbstractTask {
    private static final String TAG = "GetTariffTask";
    private String mMSISDN = null;
    private String mUrl = null;
    private String userSubscriptionType = null;

    /**
     * Receives the outcome of the POST: NetworkManager gives it the response, or calls its error
     * method when the URL is invalid or the request fails.
     */
    private AbstractHttpHandler mHandler = new AbstractHttpHandler();


    public GetTariffTask(Context appContext, Handler observer) {
        super(appContext, observer);
    }

    protected byte[] getRequestBody() {
        byte[] ebuf;

        try {
            Logger.debug(TAG, "Ready get RequestBody ");
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            FastXmlSerializer serializer = new FastXmlSerializer();
            serializer.setOutput(out, "utf-8");

            serializer.startDocument("utf-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "Request").attribute(null, "xmlns", "http://csg.jil.org/NR");

            
            serializer.text("\n");
            serializer.startTag(null, "operation");
            serializer.text("GetCustomerTariffInfo");
            serializer.endTag(null, "operation");

            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

            // The security token element is added only when the mobile data state is anything
            // other than connected; with data connected the request carries no token.
            if (tm.getDataState() != TelephonyManager.DATA_CONNECTED) 
            {
                 // The token task gets no context or observer, and it is started before its token
                 // is read into the request.
                 GetSecurityTokenTask get = new GetSecurityTokenTask(null, null);
                 get.start();
                 get.getToken();
                 new StringBuilder().append("GetSecurityTokenTask :");
                serializer.startTag(null, "securityToken");
                serializer.text(get.getToken());
                serializer.endTag(null, "securityToken");
            }
            
            serializer.startTag(null, "CustomerTariffInfoRequest");
            serializer.startTag(null, "msisdn");
            // The number comes from start(); calling getRequestBody() without start() first leaves
            // it at its initial null.
            serializer.text(mMSISDN);
            serializer.endTag(null, "msisdn");
            serializer.startTag(null, "detailsInfo");
            serializer.text("true");
            serializer.endTag(null, "detailsInfo");
            serializer.endTag(null, "CustomerTariffInfoRequest");
            serializer.endTag(null, "Request");
          
            serializer.endDocument();
            out.flush();
            
            ebuf = out.toByteArray();
            out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            setError(1001, e.getMessage());
            finishedCallback();
            Integer.valueOf(0);
            ebuf = null;
        }

        return ebuf;
    }



    public String getSubscriptionType() {
        return userSubscriptionType;
    }

    @Override
    protected void parseResponseBody(byte[] responseBody) throws XmlPullParserException, IOException {
        {
            String body = new String(responseBody);
            ByteArrayInputStream buffer = new ByteArrayInputStream(body.getBytes());
            new InputStreamReader(buffer);
            new StringBuilder().append("Response body parsing............");
        }
    }

    @Override
    public void start() {
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mMSISDN = tm.getLine1Number();
        new StringBuilder();
        // If getNRServer() returns S, the URL becomes S followed by /tariffinfo.
        mUrl = ((new StringBuilder()).append(Configuration.getConfigurationSigleTon().getNRServer()).append("/tariffinfo")).toString();
        new StringBuilder().append("GetWidgetIcon url:");
        Logger.info(TAG, mUrl);

        byte[] requestBody = getRequestBody();
        NetworkManager nm = NetworkManager.getInstance(mContext);

        // No extra headers are passed, and requestURL executes the request and handles the
        // response before it returns, so start() blocks until then.
        nm.requestURL("POST", mUrl, null, requestBody, mHandler);
    }

}
