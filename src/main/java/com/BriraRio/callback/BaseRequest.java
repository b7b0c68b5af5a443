/*
 * Base class for network requests that holds a context and a data tag, and passes that tag to
 * NetworkConfig.cancelAll when cancel is called. The inner ResponseHandler receives each client
 * result, shows a short toast for some error codes, and then hands the code and message on to the
 * caller's ResultCallback. ResponseHandler is a non-static inner class, so it can only be created
 * through an existing BaseRequest instance, as subclasses do.
 */
package com.BriraRio.callback;

import android.content.Context;
import android.widget.Toast;

import com.solvolix.net.RankRequest.RankCallback;
import com.BriraRio.net.config.NetworkConfig;
import com.book.utils.ToastUtils;

/**
 * <网络请求基类>
 */
public abstract class BaseRequest
{
    // 网络访问用的上下文
    private Context context;

    // 数据标识
    protected Object data;

    public BaseRequest(Context context, Object data)
    {
        this.context = context;
        this.data = data;
    }

    /**
     * <取消网络请求>
     */
    public void cancel()
    {
        NetworkConfig.cancelAll(data);
    }

    public class ResponseHandler implements RankCallback
    {
        private Context context;

        // 请求的结果接收器
        private ResultCallback callback;

        public ResponseHandler(Context context, ResultCallback callback)
        {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onResult(int what, String errorMsg)
        {
            handleError(what, errorMsg);
        }

        /**
         * Codes -999, 1 and 4 all show the same generic failure toast, and other codes are checked
         * for the 0x1000 bit. For example, 0x1003 gives 4099 & 4096 = 4096, so the server's
         * errorMsg is shown as the toast.
         */
        protected void handleError(int errorType, String errorMsg)
        {
            // 根据错误类型进行处理
            switch (errorType)
            {
            case -999:
                ToastUtils.show(context, "网络请求失败，请稍后再试...",
                        Toast.LENGTH_SHORT);
                break;
            case 1:
                ToastUtils.show(context, "网络请求失败，请稍后再试...",
                        Toast.LENGTH_SHORT);
                break;
            case 4:
                ToastUtils.show(context, "网络请求失败，请稍后再试...",
                        Toast.LENGTH_SHORT);
                break;
            default:
                // 带 0x1000 标志的错误直接提示服务端消息
                if ((errorType & 0x1000) == 4096)
                {
                    ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
                }
                break;
            }
            // The callback gets every code after the switch, whether or not a toast was shown, so
            // callback must not be null.
            callback.onResult(errorType, errorMsg);
        }
    }

    /**
     * <执行请求结果回调接口>
     */
    public interface ResultCallback
    {
        void onResult(int errorType, String errorMsg);
    }
}
