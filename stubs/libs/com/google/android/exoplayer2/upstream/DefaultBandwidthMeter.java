/* Stand-in for the unserved ExoPlayer 2 library: the bandwidth meter. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
