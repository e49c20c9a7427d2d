package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R.java is the R that is compiled: every resource the apk holds must keep its number. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void builtResourcesHaveTheNumbersOfRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                String name = type.getSimpleName() + "/" + f.getName();
                int byName = res.getIdentifier(f.getName(), type.getSimpleName(), pkg);
                if (byName == 0) continue;
                found++;
                assertEquals(name, f.getInt(null), byName);
                assertEquals(name, pkg + ":" + name, res.getResourceName(f.getInt(null)));
            }
        }
        assertTrue("only " + found + " resources found", found > 100);
    }
}
