/*
 * Part of the STAND-IN for the native GIS engine (see ShadowJniMapAccess): registers the shadow
 * with Robolectric, has ru.jalleto.panandroid.JniMapAccess instrumented, and clears the engine's
 * state between tests.
 */
package mapengine;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class EngineShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowJniMapAccess.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"ru.jalleto.panandroid.JniMapAccess"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.singletonList(new AbstractMap.SimpleEntry<>(
                "ru.jalleto.panandroid.JniMapAccess", ShadowJniMapAccess.class.getName()));
    }
}
