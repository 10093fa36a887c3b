/*
 * Runs ApiHelper and PrefsStore under Robolectric against the real application. It checks that
 * stored values round-trip, that the query helpers produce exact strings, and that a live
 * user-info request reports before, then response or error, then after. The request test relies on
 * TestSupport.signIn and waitFor, and on a server reachable at AppConfig.SERVER_URL.
 */
package com.fennoto.policy;

import static com.fennoto.policy.TestSupport.signIn;
import static com.fennoto.policy.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Application;

import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void prefsRoundTripAndEmptyForAMissingKey() {
        PrefsStore.saveEncrypted(app, "company", "示例 & Co");
        assertEquals("示例 & Co", PrefsStore.getEncrypted(app, "company"));
        assertEquals("", PrefsStore.getEncrypted(app, "never-saved"));
    }

    @Test
    public void queryHelpersOnUrlsWithAndWithoutAQuery() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", "政策");
        // HashMap order is arbitrary, so this proves sorting: a comes before b, 政策 is
        // percent-encoded as UTF-8, and the space becomes +.
        assertEquals("a=%E6%94%BF%E7%AD%96&b=x+y", ApiHelper.buildParamString(params));

        PrefsStore.saveEncrypted(app, "token", "t1");
        PrefsStore.saveEncrypted(app, "channel", "app");
        String common = "appSys=ANDROID&channel=app&ticket=t1";
        assertEquals(common, ApiHelper.buildCommonQuery());
        // Without a ? the common parameters open the query; with an existing query they follow a=1
        // after &.
        assertEquals("http://h/p?" + common, ApiHelper.appendCommonQuery("http://h/p"));
        assertEquals("http://h/p?a=1&" + common, ApiHelper.appendCommonQuery("http://h/p?a=1"));

        // Replacement keeps the parameter in its position and encodes the new value, while an
        // absent key is appended at the end.
        assertEquals("http://h/p?ticket=n+w&a=1", ApiHelper.replaceParam("http://h/p?ticket=old&a=1", "ticket", "n w"));
        assertEquals("http://h/p?a=1&ticket=t", ApiHelper.replaceParam("http://h/p?a=1", "ticket", "t"));
        assertEquals("http://h/p?ticket=t", ApiHelper.replaceParam("http://h/p", "ticket", "t"));

        Map<String, String> parsed = new LinkedHashMap<>();
        parsed.put("a", "1");
        parsed.put("b", "");
        // The ? sits inside the hash route, which shows that parsing starts at the first ?
        // wherever it appears.
        assertEquals(parsed, ApiHelper.parseUrlParams("http://h/#/x?a=1&b="));
        assertEquals(Collections.emptyMap(), ApiHelper.parseUrlParams("http://h/#/x"));
    }

    /** Posts to the user-info API and answers the callbacks it got, in order. */
    private List<String> post() {
        List<String> calls = new ArrayList<>();
        ApiHelper.request(app, AppConfig.USER_INFO_URL, null, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                calls.add("before");
            }

            @Override
            public void onResponse(String response, int id) {
                // Any body without the signed-in mobile is recorded verbatim, so a failing
                // assertion shows what the server actually returned.
                calls.add(response.contains("\"mobile\":\"13800000003\"") ? "response" : response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Likewise, any error message without 401 is recorded as it is. The empty-token
                // call is expected to fail with that status.
                calls.add(e.getMessage().contains("401") ? "error" : e.getMessage());
            }

            @Override
            public void onAfter(int id) {
                calls.add("after");
            }
        });
        // Blocks until onAfter has run. onAfter follows onResponse or onError, so the list is
        // complete when it is returned.
        waitFor(() -> calls.contains("after"));
        return calls;
    }

    @Test
    public void requestReachesItsCallbackInOrder() {
        signIn(app, "13800000003"); // the user-info API answers only with the stored token in the header
        assertEquals(List.of("before", "response", "after"), post());

        // Clearing the token makes the header carry an empty token, which the server is expected
        // to reject.
        PrefsStore.saveEncrypted(app, "token", "");
        assertEquals(List.of("before", "error", "after"), post());
    }
}
