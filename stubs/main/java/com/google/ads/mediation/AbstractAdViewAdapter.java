// Stand-in for Google Mobile Ads' com.google.ads.mediation.AbstractAdViewAdapter
// (a constructor parameter type in FullScreenCallback's merged SDK branch).
package com.google.ads.mediation;

public abstract class AbstractAdViewAdapter {
}
