/*
 * Runnable, posted after init succeeds, that starts billing with the InitCallback's activity and
 * pay-item listener.
 */
package com.tornevel.sdk.session;

class InitCallbackTask implements Runnable {

    final InitCallback callback;

    InitCallbackTask(InitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BillingManager.getInstance().init(callback.sdk.activity, callback.payItemListener);
    }
}
