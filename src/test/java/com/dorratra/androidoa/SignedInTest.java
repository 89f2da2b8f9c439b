/*
 * Base class for tests that need a signed-in session. A server is started with the given user
 * signed in before each test and stopped after it, and the Picasso singleton is cleared so the
 * next test's application can set it again. awayFor lets a subclass take the server down for one
 * action, wait until that action is seen to fail, and bring the server back on the same port.
 */
package com.dorratra.androidoa;

import com.dorratra.module.oa.official.SignedInServer;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import oaserver.OaServer;

import static org.junit.Assert.assertTrue;

/** For the tests of the people and work screens: the OA server stand-in with "zhangsan" signed in. */
public abstract class SignedInTest {

    protected OaServer server;

    @Before
    public void signIn() throws Exception {
        // Each test gets a new server with "zhangsan" signed in, so no server state carries over
        // between tests.
        server = SignedInServer.start("zhangsan");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Clearing Picasso after stopping is needed because each test builds a new application
        // that sets the singleton again.
        SignedInServer.clearPicasso();
    }

    /** The server away for the tap, until failed holds, then back on its port. */
    protected void awayFor(Runnable tap, Callable<Boolean> failed) throws Exception {
        // The port is saved so the server can listen on it again, keeping any addresses the app
        // already holds valid.
        int port = server.getPort();
        server.stop();
        tap.run();
        // waitFor polls the condition, so the failure may arrive asynchronously after tap.run()
        // returns.
        assertTrue("the tap failed", SignedInServer.waitFor(failed));
        server.listen(port);
    }
}
