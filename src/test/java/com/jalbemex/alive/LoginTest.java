package com.jalbemex.alive;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void signInOpensTheDashboard() {
        signIn();
        assertTrue(screen() instanceof OverviewFragment);
    }
}
