package pensdk;

import android.content.Context;

/**
 * Stand-in for the pen maker's Bluetooth SDK, which drives a device and can't be had here.
 * Its start checks the certificate it is handed and always refuses it (no key exists here),
 * so it never starts and each operation answers false: not started. The pen's own events
 * (pen found, connection, battery, dots) reach the app only through {@link PenSdkCallback}.
 */
public class PenSdk {
    private static PenSdk penSdk;
    private boolean started;

    public static synchronized PenSdk getInstance() {
        if (penSdk == null) {
            penSdk = new PenSdk();
        }
        return penSdk;
    }

    /**
     * Starts the SDK for a pen type when the certificate passes. None passes: returns false.
     */
    public boolean init(Context context, int penType, byte[] certificate, PenSdkCallback callback) {
        started = checkCertificate(certificate);
        return started;
    }

    private boolean checkCertificate(byte[] certificate) {
        // No key to verify a certificate with ships with the stand-in: every one is refused.
        return false;
    }

    public boolean startScan() {
        return started;
    }

    public boolean stopScan() {
        return started;
    }

    public boolean connect(String mac) {
        return started;
    }

    public boolean scanAndConnect(String mac) {
        return started;
    }

    public boolean disconnect(String mac) {
        return started;
    }

    public boolean requestBattery() {
        return started;
    }
}
