/*
 * Stand-in for the legacy AdMob ad request: no targeting, no network.
 */
package com.google.ads;

public class AdRequest {
}
