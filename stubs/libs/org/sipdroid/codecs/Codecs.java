/* Stand-in for the unserved sipdroid codec lookup: Codecs.getName(name) gives the codec of that name; only "speex" is served. */
package org.sipdroid.codecs;

public class Codecs {
    public static Codec getName(String name) {
        return "speex".equals(name) ? new Codec() : null;
    }
}
