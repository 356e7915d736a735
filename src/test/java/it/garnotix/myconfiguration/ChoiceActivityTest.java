package it.garnotix.myconfiguration;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest {

    @Test
    public void opensWithItsFourButtons() {
        ChoiceActivity activity = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btnConfig));
        assertNotNull(activity.findViewById(R.id.btnPriceLists));
        assertNotNull(activity.findViewById(R.id.btnReset));
        assertNotNull(activity.findViewById(R.id.btnLocalize));
    }
}
