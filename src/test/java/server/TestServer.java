package server;

import java.io.IOException;

/**
 * The one replacement web service of a test run. AppTestRunner starts it before Robolectric makes
 * the app, whose Constants read the familyplug.server setting once; the package is shared with
 * Robolectric's sandbox, so the tests there see this same instance.
 */
public final class TestServer {
	public static final FamilyPlugServer INSTANCE;

	static {
		try {
			INSTANCE = FamilyPlugServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("familyplug.server", INSTANCE.url());
	}
}
