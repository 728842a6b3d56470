/*
 * Groups the callback interfaces the SDK uses to report the results of init, pay-item
 * configuration, login, HTTP requests, exit, payment, and ad loading and showing. Each interface
 * has a separate method for each outcome, such as the four payment outcomes, so the caller handles
 * every case in its own method.
 */
package com.tornevel.sdk;

import com.tornevel.sdk.data.model.AdInfo;
import com.tornevel.sdk.data.model.UserInfo;

import java.io.IOException;
import java.util.Map;

public class PPSdkListener {

    public interface IBaseListener {
        void success(String result);

        void fail(String msg);
    }

    public interface IInitListener {
        void initSuccess(String result);

        void initFail(String msg);
    }

    public interface ILoginListener {
        void loginSuccess(UserInfo userInfo);

        /**
         * A failed login still passes a UserInfo, while loginError carries no data.
         */
        void loginFail(UserInfo userInfo);

        void loginError();
    }

    public interface IHttpListener {
        void requestSuccess(String body);

        void requestFail(IOException error);
    }

    public interface IExitListener {
        void exitSuccess(String msg);

        void exitCancel();
    }

    public interface IPayListener {
        void paySuccess(String msg);

        void payFail(String msg);

        void payError(String msg);

        void payClose(String msg);
    }

    public interface IAdLoadListener {
        void adLoaded();

        void adLoadFailed(String errorMsg);
    }

    public interface IAdShowListener {
        /**
         * Show callbacks can also report a load failure, or report that no ad had been preloaded.
         */
        void adLoadFailed(String errorMsg);

        void adShowFailed(String errorMsg, AdInfo adInfo);

        void adNoPreload();

        void adDismissed(AdInfo adInfo);
    }

    public interface IPayitemListener {
        void configSuccess(Map<String, String> configMap);

        void configFail(String error);
    }
}
