package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ir.elvonor.consumer.activities.MenuActivity;

public class SignInJobsTest extends AppHarness {

    @Test
    public void newUserSignsUpAndReachesMenu() {
        MenuActivity menu = signUp("09121112233", "تهران");
        System.out.println(screenTexts(menu));
        assertEquals("09121112233", menu.getIntent().getStringExtra("MobileNumber"));
    }
}
