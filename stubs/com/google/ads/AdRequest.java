/*
 * Stand-in for the ad service's request, which is not rebuilt here: a generic request that carries
 * nothing.
 */
package com.google.ads;

public class AdRequest {
}
