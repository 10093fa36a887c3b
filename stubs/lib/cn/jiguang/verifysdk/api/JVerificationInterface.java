// Stand-in for JVerification's JVerificationInterface (one-key operator login): checkVerifyEnable answers whether
// the device has an active, connected network; loginAuth answers code 6000 with the operator token "op-" + the
// phone in the system property jverify.phone.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JVerificationInterface {
    public static boolean checkVerifyEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Answers at once with no login page; JVerification first shows its authorization page.
     */
    public static void loginAuth(Context context, VerifyListener listener) {
        listener.onResult(6000, "op-" + System.getProperty("jverify.phone", "13800000002"), "CM");
    }
}
