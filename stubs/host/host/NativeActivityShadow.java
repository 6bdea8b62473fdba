/*
 * Host stand-in (test classpath only): lets NativeActivity subclasses start on the JVM under
 * Robolectric. NativeActivity.onCreate casts the class loader to BaseDexClassLoader and starts the
 * native app; this shadow runs Activity.onCreate alone. Registered in robolectric.properties.
 */
package host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NativeActivity.class)
public class NativeActivityShadow extends ShadowActivity {

    @RealObject
    private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Activity.onCreate marks super as called, which Android checks afterwards.
        Shadow.directlyOn(realActivity, Activity.class, "onCreate",
                ClassParameter.from(Bundle.class, savedInstanceState));
    }
}
