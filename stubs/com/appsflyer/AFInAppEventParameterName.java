// Stand-in for the AppsFlyer SDK (not served by Maven Central): only the members this app calls.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String LEVEL = "af_level";
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String CONTENT_ID = "af_content_id";
    public static final String TUTORIAL_ID = "af_tutorial_id";
    public static final String ACHIEVEMENT_ID = "af_achievement_id";
}
