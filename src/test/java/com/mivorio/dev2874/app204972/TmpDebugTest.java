package com.mivorio.dev2874.app204972;

import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TmpDebugTest {
	@Test
	public void t() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.mivorio.dev2874.app204972.audio.action.START");
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.mivorio.dev2874.app204972.AudioCache.action.START");
		Podcast2325 p = Robolectric.buildActivity(Podcast2325.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		p.showDialog(3);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DBG " + d + " showing=" + d.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("DBG after idle " + ShadowDialog.getLatestDialog() + " showing=" + d.isShowing() + " shown=" + ShadowDialog.getShownDialogs());
		p.removeDialog(3);
		System.out.println("DBG after remove showing=" + d.isShowing());
	}
}
