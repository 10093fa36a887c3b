// Stand-in for JVerification's VerifyListener: the answer of a one-key login.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
