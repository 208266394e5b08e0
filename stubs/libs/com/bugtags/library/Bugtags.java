/* Stand-in for the unserved Bugtags bug-report library: feedback is kept in memory as the report sink. */
package com.bugtags.library;

import java.util.ArrayList;
import java.util.List;

public class Bugtags {
    static final List<String> sentFeedback = new ArrayList<>();

    public static void sendFeedback(String content) {
        sentFeedback.add(content);
    }
}
