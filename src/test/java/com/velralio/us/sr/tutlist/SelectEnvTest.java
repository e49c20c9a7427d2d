package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectEnvTest {

    @Test
    public void radioButtonsChooseTheServerAndDoneCloses() {
        SelectEnv env = Robolectric.buildActivity(SelectEnv.class).setup().get();
        ((RadioButton) env.findViewById(R.id.radio1)).setChecked(true);
        assertEquals("http://dev-server.example:8010", MainActivity.serverUrl);
        ((RadioButton) env.findViewById(R.id.radio0)).setChecked(true);
        assertEquals("https://prod-server.example", MainActivity.serverUrl);
        env.findViewById(R.id.button1).performClick();
        assertTrue(env.isFinishing());
    }
}
