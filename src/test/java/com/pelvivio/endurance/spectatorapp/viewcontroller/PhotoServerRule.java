package com.pelvivio.endurance.spectatorapp.viewcontroller;

import com.pelvivio.endurance.spectatorapp.EventServerRule;

import java.net.BindException;

/**
 * The event server rule for the photo screens: it waits for the DEV port while another test run on
 * this machine holds it, and it can take the server away and bring it back within a test.
 */
public class PhotoServerRule extends EventServerRule {

    @Override
    public void before() throws Throwable {
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            try {
                super.before();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    @Override
    public void after() {
        super.after();
    }
}
