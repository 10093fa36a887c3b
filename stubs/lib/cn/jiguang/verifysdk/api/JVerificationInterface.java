// Stand-in for JVerification's JVerificationInterface (one-key operator login): loginAuth answers code 6000
// with the operator token "op-" + the phone in the system property jverify.phone.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static boolean checkVerifyEnable(Context context) {
        return true;
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        listener.onResult(6000, "op-" + System.getProperty("jverify.phone", "13800000002"), "CM");
    }
}
