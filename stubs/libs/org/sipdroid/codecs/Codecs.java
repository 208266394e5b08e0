/* Stand-in for the unserved sipdroid codec lookup: c.a(name) gives the codec of that name; only "speex" is served. */
package org.sipdroid.codecs;

public class c {
    public static a_2 a(String name) {
        return "speex".equals(name) ? new a_2() : null;
    }
}
