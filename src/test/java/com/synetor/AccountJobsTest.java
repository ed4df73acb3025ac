package com.synetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.synetor.activity.DashboardActivity;
import com.synetor.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 1-6: start, log in, register, OTP, forgotten password, welcome.
 */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void startShowsLoginFormWithoutSavedUserAndDashboardWithOne() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_btn_login));
        assertNull(nextStarted(login));

        app.saveUser("7", "Asha", "", "", "", "", "", "9800000000", "", "", "", "", "Female", "2001-03-05", "");
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
