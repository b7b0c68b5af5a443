/*
 * Builds an XML balance request for the device's phone number and posts it to the configured
 * server's /tariffinfo path. start reads the number, builds the URL and body, and hands them to
 * NetworkManager with an AbstractHttpHandler. When the data state is not 2, a security token from
 * GetSecurityTokenTask is added to the body. parseResponseBody is empty, so the balance returned
 * by getAccountBalance keeps its initial value.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.book.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GetBalancesTask extends AbstractTask {

    private static final String TAG = "GetBalancesTask";

    private String errorCode = null;

    private Context mContext = null;

    private AbstractHttpHandler mHandler;

    /**
     * Set by start from getLine1Number before the body is built; getRequestBody writes it as the
     * msisdn element.
     */
    private String mMSISDN = null;

    private String mUrl = null;

    private double userAccountBalance = 9.221120237041091E18;

    public GetBalancesTask(Context context, Handler handler) {
        super(context, handler);
        mContext = context;
        mHandler = new AbstractHttpHandler();
    }

    public double getAccountBalance() {
        return userAccountBalance;
    }

    public String getErrCode() {
        return errorCode;
    }

    /**
     * Writes a UTF-8, indented Request element with the operation name, an optional securityToken
     * and a CustomerBalancesRequest holding the MSISDN. On any exception it reports error 1001
     * with the message, calls finishedCallback and returns null.
     */
    protected byte[] getRequestBody() {
        byte[] ret = null;

        try {
            Logger.info(TAG, "start getRequestBody ");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            FastXmlSerializer xmlSerializer = new FastXmlSerializer();
            xmlSerializer.setOutput(bos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            xmlSerializer.startTag(null, "Request");
            xmlSerializer.attribute(null, "xmlns", "http://csg.jil.org/NR");

            xmlSerializer.text("\n");

            xmlSerializer.startTag(null, "operation");
            xmlSerializer.text("GetCustomerBalancesInfo");
            xmlSerializer.endTag(null, "operation");

            int networkSatate = 0;

            TelephonyManager mobilemanager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            new StringBuilder().append("NetworkProfile getNetworkProfileId: ");
            // TelephonyManager.getDataState returns 2 for DATA_CONNECTED, which the check below
            // compares against.
            networkSatate = mobilemanager.getDataState();
            Integer s = new Integer(networkSatate);

            // A security token is only requested when the data connection is not connected
            if (!(new Integer(2).equals(s))) {
                // The token is read right after start returns and comes from the static
                // GetSecurityTokenTask.token, so the body holds whatever that field contains at
                // that moment.
                GetSecurityTokenTask security = new GetSecurityTokenTask(
                        mContext, null);
                security.start();

                security.getToken();
                new StringBuilder().append("GetSecurityTokenTask :");

                xmlSerializer.startTag(null, "securityToken");
                xmlSerializer.text(security.getToken());
                xmlSerializer.endTag(null, "securityToken");

            }

            xmlSerializer.startTag(null, "CustomerBalancesRequest");

            xmlSerializer.startTag(null, "msisdn");
            xmlSerializer.text(mMSISDN);
            xmlSerializer.endTag(null, "msisdn");

            xmlSerializer.endTag(null, "CustomerBalancesRequest");
            xmlSerializer.endTag(null, "Request");

            xmlSerializer.endDocument();
            bos.flush();

            ret = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            setError(1001, e.getMessage());
            finishedCallback();
            ret = null;

        }
        return ret;
    }

    protected void parseResponseBody(byte[] body) throws XmlPullParserException, IOException {

    }

    /**
     * The MSISDN must be assigned before getRequestBody runs, because the body reads it. If body
     * creation failed, the null result is still passed to requestURL.
     */
    public void start() {
        TelephonyManager phoneManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        mMSISDN = phoneManager.getLine1Number();

        new StringBuilder();
        mUrl = Configuration.getConfigurationSigleTon().getNRServer() + "/tariffinfo";
        new StringBuilder().append("GetBalancesTask url:");
        Logger.debug(TAG, mUrl);

        byte[] mRequestData = getRequestBody();

        NetworkManager.getInstance(mContext).requestURL("POST", mUrl, null, mRequestData,
                mHandler);

    }

}
