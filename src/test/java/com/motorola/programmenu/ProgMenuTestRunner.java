package com.motorola.programmenu;

import android.content.ContentProvider;
import android.os.RecoverySystemStandIn;

import com.android.internal.telephony.DeviceStandIn;
import com.android.internal.telephony.PhoneFactoryStandIn;
import com.android.providers.settings.SettingsProvider;
import com.android.providers.telephony.CarriersProvider;
import com.motorola.android.telephony.IPhoneNVInfo;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Runs the app on Robolectric's Android 15 with the stand-ins in stubs/: maps the older
 * framework's names that android-all holds with another API to the stand-ins, and before each
 * test does what the phone's processes do at boot.
 */
public class ProgMenuTestRunner extends RobolectricTestRunner {
    private static final String TELEPHONY = "com.android.internal.telephony.";

    /** Names android-all holds with another API, and the stand-ins that take their place. */
    private static final String[][] STAND_INS = {
        { TELEPHONY + "Phone", TELEPHONY + "PhoneStandIn" },
        { TELEPHONY + "PhoneFactory", TELEPHONY + "PhoneFactoryStandIn" },
        { TELEPHONY + "ITelephony", TELEPHONY + "ITelephonyStandIn" },
        { TELEPHONY + "ITelephony$Stub", TELEPHONY + "ITelephonyStandIn$Stub" },
        { "android.os.RecoverySystem", "android.os.RecoverySystemStandIn" },
    };

    public ProgMenuTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                        .addInstrumentedPackage("com.motorola")
                        // Instrumenting would stub its native method.
                        .doNotInstrumentClass("com.motorola.programmenu.LTESettings");
        for (String[] names : STAND_INS) {
            // References are mapped in the classes that are instrumented. android-all's own class
            // is left as it is, so that it still loads by its name (ShadowServiceManager loads
            // ITelephony).
            builder.addClassNameTranslation(names[0], names[1]).doNotInstrumentClass(names[0]);
        }
        return builder.build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Boot.class;
    }

    /** The phone's boot, run in the sandbox before each test. */
    public static class Boot extends DefaultTestLifecycle {
        private ContentProvider[] mProviders;

        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            DeviceStandIn.get().reset();
            PhoneFactoryStandIn.reset();
            RecoverySystemStandIn.reset();
            ShadowServiceManager.addBinderService("iphonenvinfo", IPhoneNVInfo.class,
                    new IPhoneNVInfo.Stub() {
                        public int getDeviceActivationDate() {
                            return DeviceStandIn.get().getDeviceActivationDate();
                        }
                    });
            mProviders = new ContentProvider[] {
                Robolectric.setupContentProvider(CarriersProvider.class, "telephony"),
                Robolectric.setupContentProvider(SettingsProvider.class, "settings"),
            };
        }

        @Override
        public void afterTest(Method method) {
            for (ContentProvider provider : mProviders) {
                provider.shutdown();
            }
            super.afterTest(method);
        }
    }
}
