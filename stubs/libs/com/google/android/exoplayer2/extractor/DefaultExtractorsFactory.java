/* Stand-in for the unserved ExoPlayer 2 library: the extractors factory handed to the media source (MediaPlayer reads the file itself). */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
