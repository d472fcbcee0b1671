package com.obbelix.narweather;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A test of the app under its host: the weather stand-in runs around each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
