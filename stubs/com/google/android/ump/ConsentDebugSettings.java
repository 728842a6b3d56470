// Stand-in for Google UMP consent SDK (not served by Maven Central): only the members this app calls.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides at build time whether the debug settings apply: only when forced, or when an added
 * hashed id matches the uppercased hex MD5 of this device's ANDROID_ID, compared
 * case-insensitively; the debug geography is only stored.
 */
public class ConsentDebugSettings {
    public @interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
        int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    final int debugGeography;
    private final boolean testDevice;

    private ConsentDebugSettings(int debugGeography, boolean testDevice) {
        this.debugGeography = debugGeography;
        this.testDevice = testDevice;
    }

    /** Debug settings apply on a test device: forced, or its hashed id (MD5 of ANDROID_ID) was added. */
    public boolean isTestDevice() {
        return testDevice;
    }

    public static class Builder {
        private final String hashedDeviceId;
        private final Set<String> testDeviceHashedIds = new HashSet<>();
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private boolean forceTesting;

        public Builder(Context context) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            hashedDeviceId = md5(androidId == null ? "" : androidId);
        }

        private static String md5(String s) {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
                return String.format("%032x", new BigInteger(1, d)).toUpperCase(Locale.US);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder setForceTesting(boolean forceTesting) {
            this.forceTesting = forceTesting;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId.toUpperCase(Locale.US));
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography,
                    forceTesting || testDeviceHashedIds.contains(hashedDeviceId));
        }
    }
}
