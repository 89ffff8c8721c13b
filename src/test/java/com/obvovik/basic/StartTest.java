/*
 * Robolectric tests of what the launcher screen does with and without activation: a new device's
 * Dashboard finishes itself and starts Activation, while an activated parent's Dashboard stays
 * open with the Students fragment, the title "Students (2)" and the Services service started.
 */
package com.obvovik.basic;

import android.content.Intent;

import com.obvovik.basic.FragmentsView.Students;
import com.obvovik.basic.network.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obvovik.basic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newDeviceLandsOnActivation() {
        Dashboard dashboard = launcher();
        // The dashboard must close itself, and the next activity is read from its shadow, which
        // records the start without running it.
        assertTrue(dashboard.isFinishing());
        assertEquals(Activation.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activatedDeviceLandsOnDashboard() throws Exception {
        activate(PARENT);
        Dashboard dashboard = launcher();
        assertFalse(dashboard.isFinishing());
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Students);
        assertEquals("Students (2)", dashboard.getTitle().toString());
        Intent service = shadowOf(dashboard).getNextStartedService();
        assertEquals(Services.class.getName(), service.getComponent().getClassName());
    }
}
