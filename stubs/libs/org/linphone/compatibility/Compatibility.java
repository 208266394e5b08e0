/* Stand-in for the unserved org.linphone library: the app-layer compatibility helper (clipboard). */
package org.linphone.compatibility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Compatibility {

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Message", text));
    }
}
