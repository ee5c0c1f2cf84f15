/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the type is used. */
package com.google.android.gms.ads;

public class NativeExpressAdView {
}
