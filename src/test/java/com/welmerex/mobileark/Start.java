package com.welmerex.mobileark;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.GuideActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would: the manifest's Application, then its launcher
 * activity, following each activity that the app starts until the screen settles, and prints the
 * screen it reaches. Run: mvn -q test-compile exec:java -Dexec.mainClass=com.welmerex.mobileark.Start
 * -Dexec.classpathScope=test [-Dconfig=pad]
 */
public class Start {
	/** Robolectric qualifiers of the two configurations. */
	public static final String PHONE = "w360dp-h640dp-port";
	public static final String PAD = "sw800dp-w1280dp-h800dp-land";

	/** The activities started so far, the one on top last, as Android's back stack keeps them. */
	private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

	/** Launches the launcher activity and follows the activities it starts; returns the top one. */
	public static Activity launch(String qualifiers) throws InterruptedException {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// A device with its SD card in, as the app expects.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		STACK.clear();
		Application app = RuntimeEnvironment.getApplication();
		// A configuration change reaches the Application, as on a device.
		app.onConfigurationChanged(app.getResources().getConfiguration());
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return settle();
	}

	/**
	 * Runs the main looper until the screen settles: each activity the app starts is created on
	 * top, and a finished one is destroyed, showing the one below it again. Returns the top one.
	 */
	public static Activity settle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		int quiet = 0;
		while (quiet < 30 && !STACK.isEmpty()) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(app).getNextStartedActivity();
			ActivityController<? extends Activity> top = STACK.get(STACK.size() - 1);
			if (next != null && next.getComponent() == null) {
				// An intent for another app (the installer, a browser...): nothing to show here.
				quiet = 0;
			} else if (next != null) {
				quiet = 0;
				top.pause().stop();
				start(next);
			} else if (top.get().isFinishing()) {
				quiet = 0;
				STACK.remove(STACK.size() - 1);
				if (!top.get().isDestroyed()) {
					top.pause().stop().destroy();
				}
				if (!STACK.isEmpty()) {
					STACK.get(STACK.size() - 1).restart().resume();
				}
			} else {
				quiet++;
			}
		}
		return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1).get();
	}

	private static void start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			STACK.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity's name and the texts a user sees on it. */
	public static String screen(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getName() + " " + texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Clicks through the first-run guide, if it shows, and returns the screen behind it. */
	public static Activity passGuide(Activity screen) throws InterruptedException {
		while (screen instanceof GuideActivity) {
			screen.findViewById(R.id.ui_guide_next).performClick();
			screen = settle();
		}
		return screen;
	}

	/** Enters the server's address, port and company id on the settings screen and saves them. */
	public static Activity enterServer(Activity screen, String ip, int port, String ecid) throws InterruptedException {
		((EditText) screen.findViewById(R.id.ui_setting_ip)).setText(ip);
		((EditText) screen.findViewById(R.id.ui_setting_port)).setText(String.valueOf(port));
		((EditText) screen.findViewById(R.id.ui_setting_ecid)).setText(ecid);
		screen.findViewById(R.id.ui_setting_save).performClick();
		return settle();
	}

	/** Enters the account and password on the login screen and signs in. */
	public static Activity signIn(Activity screen, String account, String password) throws InterruptedException {
		((EditText) screen.findViewById(R.id.ui_login_account)).setText(account);
		((EditText) screen.findViewById(R.id.ui_login_password)).setText(password);
		screen.findViewById(R.id.ui_login_btn).performClick();
		return settle();
	}

	/** From the launcher to the login screen, with the stand-in server on this machine entered. */
	public static Activity toLogin(String qualifiers, int port) throws InterruptedException {
		return enterServer(passGuide(launch(qualifiers)), "127.0.0.1", port, "demo");
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		/**
		 * -Dconfig=pad for the pad; -Dserver=ip:port:ecid enters the server on the settings screen,
		 * -Daccount and -Dpassword sign in on the login screen, as a user would.
		 */
		@Test
		public void run() throws InterruptedException {
			String config = "pad".equals(System.getProperty("config")) ? PAD : PHONE;
			Activity screen = launch(config);
			String server = System.getProperty("server");
			if (server != null) {
				String[] parts = server.split(":");
				screen = passGuide(screen);
				if (screen instanceof LoginActivity) {
					// The pad opens the login screen first; its link leads to the settings.
					screen.findViewById(R.id.ui_login_setting).performClick();
					screen = settle();
				}
				if (screen instanceof SettingActivity) {
					screen = enterServer(screen, parts[0], Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
				}
			}
			if (System.getProperty("account") != null && screen instanceof LoginActivity) {
				screen = signIn(screen, System.getProperty("account"), System.getProperty("password", ""));
			}
			System.out.println("screen: " + (screen == null ? "none" : screen(screen)));
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
