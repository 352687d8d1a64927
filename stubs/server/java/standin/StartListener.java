// Part of the stand-in for the game's server: starts GameServer when the test run starts, before
// Robolectric installs its own security provider (registered as surefire's "listener" property).
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		GameServer.start();
	}
}
