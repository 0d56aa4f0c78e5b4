/* Does Unity's part under Robolectric: see README.md. */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dalveria.gpgssps.GPGSActivity;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Replays a script of calls on the GPGSActivity singleton under Robolectric. It prints each line,
 * any return value, every activity started for a result and each new alert dialog; the system
 * properties calls, invitation and playServices set up the run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		Intent start = new Intent().putExtra(Games.EXTRA_INVITATION, System.getProperty("invitation"));
		Activity activity = Robolectric.buildActivity(Activity.class, start).setup().get();
		// Play services count as installed unless playServices is exactly false.
		if (!"false".equals(System.getProperty("playServices")))
			shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
		UnityPlayer.currentActivity = activity;
		// Sends Log output, including the Unity messages the UnityPlayer stub logs, to standard
		// output.
		ShadowLog.stream = System.out;
		AlertDialog shown = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			System.out.println("> " + line);
			// Limit 2 keeps the arguments together: incrementAchievement ten_runs, 4 gives the
			// name and ten_runs, 4, which is then split into two words.
			String[] words = line.split(" ", 2);
			if (words[0].equals("wait"))
				ShadowLooper.idleMainLooper();
			else
				call(words[0], words.length > 1 ? words[1].split(", ") : new String[0]);
			// Drains every activity this line started for a result, so none is printed twice.
			for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;)
				System.out.println("  started " + started.intent.toUri(0) + " for " + started.requestCode);
			// Compared by identity, so a dialog is printed once, after the line that showed it.
			if (ShadowAlertDialog.getLatestAlertDialog() != shown) {
				shown = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("  dialog " + shadowOf(shown).getTitle() + ": " + shadowOf(shown).getMessage() + " ["
						+ shown.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
			}
		}
	}

	/** An Intent's word is the account chosen, a Bundle is null. */
	private static void call(String name, String[] words) throws Exception {
		// The first public method with this name and argument count is used; getMethods has no set
		// order, so overloads with the same count are ambiguous.
		for (Method method : GPGSActivity.class.getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != words.length)
				continue;
			Object[] args = new Object[words.length];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				args[i] = type == int.class ? Integer.parseInt(words[i]) : type == String.class ? words[i]
						: type == Intent.class ? new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, words[i]) : null;
			}
			Object result = method.invoke(GPGSActivity.getInstance(), args);
			if (method.getReturnType() != void.class)
				System.out.println("  returned " + result);
			return;
		}
		throw new NoSuchMethodException(name);
	}
}
