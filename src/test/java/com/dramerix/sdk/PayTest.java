/*
 * Robolectric tests of the Google Play payment flow, driven through Host. host.page sends the
 * page's calls, host.billing and host.server play the store and the game server, and results are
 * read from the log, the server's deliveries and the JavaScript last loaded. Each test opens a
 * fresh Host and stops it afterwards.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dramerix.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final String PAY = "{\"product_id\":\"gem_60\",\"money\":\"0.99\",\"role_id\":\"r1\",\"server_id\":\"s1\"}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host().open();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void login(String token) {
        // Only the token varies between tests; a token from host.server.issueToken is one the
        // server accepts.
        host.page("initSuccess", "{\"token\":\"" + token + "\",\"store_type\":\"3\",\"update_status\":0}");
    }

    private void payAndAnswer() throws Exception {
        host.page("androidPay", PAY);
        // Waits until the purchase screen was launched as an intent sender, so the answer can go
        // to that request's code.
        assertTrue(host.waitFor(() -> shadowOf(host.activity).getLastIntentSenderRequest() != null));
        host.billing.answerPurchase(host.activity);
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndCounted() throws Exception {
        login(host.server.issueToken());
        host.billing.sell(host.server.privateKey());
        payAndAnswer();
        assertTrue(host.waitFor(() -> host.logged("game get pay result success!")));
        // delivered only when the purchase's developer payload is the order's id
        assertTrue(host.server.isDelivered("order-1"));
        assertTrue(host.logged("counted :order-1  currencyCode:USD  amount：0.99"));
    }

    @Test
    public void unpaidEndsInErrorThenTheTimerConsumesOnlyConfirmedPurchases() throws Exception {
        login(host.server.issueToken());
        payAndAnswer();
        assertTrue(host.waitFor(() -> host.logged("game get pay result onError:")));
        assertFalse(host.server.isDelivered("order-1"));

        // Clearing the log lets the wait below see only messages logged from here on.
        ShadowLog.clear();
        host.page("loginSuccess", "{\"uid\":\"u1\",\"isNewUser\":\"0\"}");
        assertTrue(host.waitFor(() -> host.logged("no purchase")));
        // The purchases are owned while the activity is stopped, so they can only be picked up
        // after the restart.
        host.controller.pause().stop();
        host.billing.sell(host.server.privateKey());
        String pending = host.billing.own("gem_60", "order-1");
        String unknownOrder = host.billing.own("gem_60", "order-9");
        host.controller.restart().resume();
        assertTrue(host.waitFor(() -> !host.billing.owns(pending)));
        assertTrue(host.server.isDelivered("order-1"));
        assertTrue(host.billing.owns(unknownOrder));
        host.controller.pause().stop().destroy();
        // After destroy, no bound service connection may name IabHelper, so the billing binding
        // must be released.
        assertFalse(shadowOf(host.app).getBoundServiceConnections().toString().contains("IabHelper"));
    }

    @Test
    public void invalidTokenTellsThePage() throws Exception {
        // A token the server never issued must make the pay call end in the page's tokenInvaild
        // call.
        login("not-issued");
        host.page("androidPay", PAY);
        assertTrue(host.waitFor(() -> "javascript:tokenInvaild('')".equals(host.loaded())));
    }
}
