/*
 * Part of the back-end replacement (stubs/, see README): surefire gives this listener to JUnit, so
 * the server starts once per test JVM, before the first test.
 */
package stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackEndListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        BackEnd.start();
    }
}
