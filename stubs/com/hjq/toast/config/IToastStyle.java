// Stand-in for the Toaster library (com.hjq.toast; not served by Maven Central): a toast style marker.
package com.hjq.toast.config;

/**
 * Declares no methods, unlike Toaster's style interface, which builds the toast view.
 */
public interface IToastStyle<V> {
}
