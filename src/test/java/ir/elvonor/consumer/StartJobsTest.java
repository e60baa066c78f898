package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.StartActivity;

public class StartJobsTest extends AppHarness {

    @Test
    public void noStoredUserOpensStartWithToken() {
        launchApp();
        Intent intent = awaitIntent();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra("TokenKey"));
        StartActivity start = open(intent);
        System.out.println(screenTexts(start));
    }
}
