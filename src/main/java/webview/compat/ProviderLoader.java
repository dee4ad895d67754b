/*
 * Chooses the process-wide ProviderFactory once, when the class initializes. If the helper call
 * throws ClassNotFoundException, a FallbackProviderFactory is used. Otherwise the returned
 * InvocationHandler is made into a WebViewProviderFactoryBoundaryInterface and wrapped in a
 * BoundaryWrapper.
 */
package webview.compat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import boundary.BoundaryProxies;
import glue.BoundaryWrapper;

public abstract class ProviderLoader {

    public static final ProviderFactory providerFactory;

    static {
        ProviderFactory factory;
        // The labeled block lets the ClassNotFoundException path skip the wrapping step while
        // still assigning providerFactory exactly once.
        load: {
            InvocationHandler handler;
            try {
                handler = com.bumptech.glide.c_2.n();
            } catch (ClassNotFoundException unused) {
                // No provider implementation available: fall back.
                factory = new FallbackProviderFactory();
                break load;
            } catch (IllegalAccessException e2) {
                // Any other reflection failure is rethrown unchecked, which fails class
                // initialization and leaves the class unusable afterwards.
                throw new RuntimeException(e2);
            } catch (NoSuchMethodException e3) {
                throw new RuntimeException(e3);
            } catch (InvocationTargetException e4) {
                throw new RuntimeException(e4);
            }
            factory = new BoundaryWrapper((WebViewProviderFactoryBoundaryInterface) BoundaryProxies.create(WebViewProviderFactoryBoundaryInterface.class, handler), 27);
        }
        providerFactory = factory;
    }
}
