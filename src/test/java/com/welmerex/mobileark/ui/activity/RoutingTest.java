package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.PhoneValidatePadActivity;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

/** After sign-in: phone binding or double validation with the server's identify code, else the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Asks for a code to the phone number, then types in the code (read once it is sent) and confirms. */
	private static Activity confirm(Activity screen, String phone, Supplier<String> code) throws InterruptedException {
		((EditText) screen.findViewById(R.id.et_phone_bind_num)).setText(phone);
		screen.findViewById(R.id.tv_phone_bind_time).performClick();
		Start.settle();
		((EditText) screen.findViewById(R.id.et_phone_bind_code)).setText(code.get());
		screen.findViewById(R.id.btn_phone_bind_ok).performClick();
		return Start.settle();
	}

	/** bob has no phone: he binds one with the code the server sent to it, then sees the main screen. */
	@Test
	public void accountWithoutPhoneBindsOneThenMainScreen() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "bob", "bob123");
		assertEquals(PhoneBindActivity.class, screen.getClass());
		assertEquals(MainActivity.class, confirm(screen, "13800000002", () -> server.identifyCode("bob")).getClass());
	}

	/** carol must confirm a code sent to her bound phone; once confirmed she reaches the main screen. */
	@Test
	public void doubleValidationGoesOnToMainScreen() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "carol", "carol123");
		assertEquals(PhoneValidateActivity.class, screen.getClass());
		assertEquals(MainActivity.class, confirm(screen, "13800000003", () -> server.identifyCode("carol")).getClass());
	}

	/** On a pad the pad screen shows; a wrong code shows the server's refusal and keeps the screen. */
	@Test
	public void padValidationRefusesWrongCode() throws Exception {
		// a pad opens the login screen first; the server is entered from its settings link
		Start.passGuide(Start.launch(Start.PAD)).findViewById(R.id.ui_login_setting).performClick();
		Activity login = Start.enterServer(Start.settle(), "127.0.0.1", server.getPort(), "demo");
		Activity screen = Start.signIn(login, "carol", "carol123");
		assertEquals(PhoneValidatePadActivity.class, screen.getClass());
		assertEquals(screen, confirm(screen, "13800000003", () -> "1234567"));
		assertEquals("Wrong identify code", ShadowToast.getTextOfLatestToast());
	}
}
