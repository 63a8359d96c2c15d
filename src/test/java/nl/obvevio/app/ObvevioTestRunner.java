/*
 * Runs tests like RobolectricTestRunner, but changes each test method's class loader so that
 * org.apache.http classes come from the test class path, not from the sandbox.
 */
package nl.obvevio.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps httpclient's org.apache.http out of the sandbox: android-all still holds old copies of
 * some of its classes, which would win over the ones the RESTEasy client needs.
 */
public class ObvevioTestRunner extends RobolectricTestRunner {

    public ObvevioTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration for this method and only adds exclusions: the
        // package prefix, plus HttpHost by name.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.HttpHost")
                .build();
    }
}
