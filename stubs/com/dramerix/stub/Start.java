package com.dramerix.stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: WebActivity opened by its launcher intent under Robolectric, with the stand-ins
 * running; prints what the WebView loaded and what the page got back for its onload call.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            host.open();
            System.out.println("loaded: " + host.loaded());
            host.page("onload", "{}");
            System.out.println("page got: " + host.loaded());
        } finally {
            host.stop();
        }
    }
}
