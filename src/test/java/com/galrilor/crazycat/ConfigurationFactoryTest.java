/*
 * Checks that the factory hands out the default provider and that its default configuration work
 * is posted to the main looper's handler rather than run inline. Nothing is logged under the tag
 * before the looper idles, and exactly one entry appears after it.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFactoryTest {

    @Test
    public void factoryGivesTheDefaultProviderWhoseDefaultConfigPostsTheEverbadgeRequest() {
        final ConfigurationProvider provider = ConfigurationFactory.getConfigurationProvider();
        assertEquals(DefaultConfigurationProvider.class, provider.getClass());

        provider.doDefaultConfig(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        assertTrue(ShadowLog.getLogsForTag("Everbadge").isEmpty());
        // Runs the posted work; the empty log just above proves nothing ran during the call
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Everbadge").size());
    }
}
