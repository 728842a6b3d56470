/*
 * Lets the push provider be swapped; OneSignalPushModelImpl answers every getter from the
 * provider's live state, so its refresh has nothing to do.
 */
package com.tornevel.sdk.push;

/**
 * The push provider as SdkManager uses it.
 */
public interface PushService {

    /**
     * The device's push id, "" while there is none.
     */
    String getToken();

    boolean isSubscribed();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * An empty value deletes the tag.
     */
    void setTag(String key, String value);

    void setAlias(String alias);

    void bindUser(String userId);

    void refresh();
}
