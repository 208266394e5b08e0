/* Stand-in for the unserved org.linphone library: the app-layer service. Fetching the user's boxes is the
   app's own work, handed in by the app through start(). */
package org.linphone;

public class LinphoneService {

    public interface TouchModelsRequest {
        void requestMyTouchDBModels(String userId, String sessionId);
    }

    private static LinphoneService instance;
    private final TouchModelsRequest request;

    private LinphoneService(TouchModelsRequest request) {
        this.request = request;
    }

    /** Called by the app once the SIP core runs (after LinphoneManager.createAndStart). */
    public static void start(TouchModelsRequest request) {
        instance = new LinphoneService(request);
    }

    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstanciated();
    }

    public static LinphoneService instance() {
        return instance;
    }

    public void requestMyTouchDBModels(String userId, String sessionId) {
        request.requestMyTouchDBModels(userId, sessionId);
    }
}
