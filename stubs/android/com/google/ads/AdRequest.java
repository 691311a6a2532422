/*
 * Stand-in for the ad SDK's ad request, which no registry serves: Main builds one and hands it to
 * AdView.loadAd, which shows nothing.
 */
package com.google.ads;

public class AdRequest {
}
