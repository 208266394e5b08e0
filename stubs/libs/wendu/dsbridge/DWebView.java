/* Stand-in for the unserved DSBridge library: a WebView that runs JavaScript, whose JavaScript objects go to WebView.addJavascriptInterface. */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Exposes the object to the page's JavaScript under the namespace, or "_dsbridge" when there is none. */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "_dsbridge" : namespace);
    }
}
