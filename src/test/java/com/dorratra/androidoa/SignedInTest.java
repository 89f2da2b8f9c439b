package com.dorratra.androidoa;

import com.dorratra.module.oa.official.SignedInServer;

import org.junit.After;
import org.junit.Before;

import oaserver.OaServer;

/** For the tests of the people and work screens: the OA server stand-in with "zhangsan" signed in. */
public abstract class SignedInTest {

    protected OaServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInServer.start("zhangsan");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        SignedInServer.clearPicasso();
    }
}
