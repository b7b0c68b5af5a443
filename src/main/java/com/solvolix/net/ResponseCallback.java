/*
 * Contract for request results: a network check, plus success and failure reports.
 */
package com.solvolix.net;

import com.BriraRio.data.Model;

public interface ResponseCallback<T extends Model> {

    void onSuccess(T data);

    void onFailure(int code, String message);

    boolean checkNetwork();
}
