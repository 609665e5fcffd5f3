/*
 * Tests EbzAdServerClient against the local server from TestSupport, whose AdServerStub records
 * the last form it received in lastForm. Responses arrive asynchronously, so each test waits on
 * the main looper until the handler has written to mPage. The tests cover the posted form fields,
 * a missing phone-state permission and a missing network.
 */
package com.belvabex.sdk.adserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.belvabex.sdk.TestSupport;
import com.belvabex.sdk.view.AdView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import adserver.AdServerStub;
import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class EbzAdServerClientTest {

    private HttpServer mServer;
    private EbzAdServerClient mClient;
    /**
     * A one-element array lets the anonymous handler store its result through a final field.
     */
    private final String[] mPage = new String[1];
    private final TextHttpResponseHandler mHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mPage[0] = responseString;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failures are recorded too, as failed plus the status code, so the wait ends either
            // way and the assertion shows what happened.
            mPage[0] = "failed " + statusCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        // The field is static, so it is cleared before each test to leave only that test's own
        // request.
        AdServerStub.lastForm = null;
        mClient = new EbzAdServerClient(RuntimeEnvironment.getApplication(), "home",
                AdView.PlacementAdType.PlacementAdTypeBanner);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void getAdPostsTheRequestAndHandsOnThePage() throws Exception {
        mClient.setRewarded(true);
        mClient.setRewardInfo("user-7");
        mClient.setKeywords(new String[] {"cars", "sport"});

        assertTrue(mClient.getAd(mHandler));
        TestSupport.idleUntil(() -> mPage[0] != null);

        Map<String, String> form = AdServerStub.lastForm;
        assertEquals("home", form.get("tag"));
        assertEquals("PlacementAdTypeBanner", form.get("tagType"));
        assertEquals("true", form.get("incentivized"));
        // rewardInfo is sent as JSON built from the uid and a false debug flag.
        assertEquals("{\"uid\":\"user-7\",\"debug\":false}", form.get("rewardInfo"));
        assertEquals("cars,sport", form.get("keywords"));
        // A fixed hex hash that this test environment is expected to produce.
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", form.get("userId"));
        assertEquals("35", form.get("osVersion"));
        assertTrue(mPage[0], mPage[0].contains("Ad for home") && mPage[0].contains("Reward for user-7"));
    }

    @Test
    public void getAdWorksWithoutPhoneStatePermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // mHashedUdid is a static cache; clearing it by reflection makes the client work out the
        // id again with the permission revoked, and the request must still go through.
        Field udid = EbzAdServerClient.class.getDeclaredField("mHashedUdid");
        udid.setAccessible(true);
        udid.set(null, null);

        assertTrue(mClient.getAd(mHandler));
        TestSupport.idleUntil(() -> mPage[0] != null);
        assertEquals("home", AdServerStub.lastForm.get("tag"));
    }

    @Test
    public void getAdSendsNothingWithoutANetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertFalse(mClient.getAd(mHandler));
        // No request is expected; the pause gives any stray request time to reach the server
        // before lastForm is checked.
        Thread.sleep(200);
        assertNull(AdServerStub.lastForm);
    }
}
