package pensdk;

/**
 * Part of the pen SDK stand-in (see PenSdk): the events the pen reports, implemented by the app.
 */
public interface PenSdkCallback {
    void onPenFound(String name, String mac);

    void onConnectState(String mac, boolean connected);

    void onBattery(int percent);

    /**
     * One point of the pen's trail on a page of a book.
     */
    void onDot(int bookId, int pageId, float x, float y, int force);
}
