/*
 * The app's host runner: Robolectric, with the site's stand-in started and org.apache.http taken
 * from httpclient rather than android-all's stale copy.
 */
package stub;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class ParlamentRunner extends RobolectricTestRunner {

    public ParlamentRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        SiteServer.ensureRunning();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
