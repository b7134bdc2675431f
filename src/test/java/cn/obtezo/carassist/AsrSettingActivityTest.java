/*
 * Robolectric tests of the voice command help screen AsrSettingActivity. One test reaches the
 * screen from the voice dialog on MainActivity and opens and folds each section. The other runs
 * the screen alone and speaks two commands through it, checking the messages sent out. Both begin
 * with HostApplication.started() so that application-wide state exists before any activity is
 * built.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.baidu.android.voicedemo.UtteranceSource;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.VoiceRig;

@RunWith(RobolectricTestRunner.class)
public class AsrSettingActivityTest {

	/** The voice dialog opens the command help page, whose headers expand and fold their sections. */
	@Test
	public void dialogOpensHelpPageWhoseSectionsExpand() throws Exception {
		HostApplication app = HostApplication.started();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dlg = VoiceRig.openDialog(home);
		dlg.findViewById(R.id.text_simple).performClick();
		// Robolectric records the intent the click asked for but does not start it, so the page is
		// built from that intent below.
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(AsrSettingActivity.class.getName(), help.getComponent().getClassName());

		AsrSettingActivity page = Robolectric.buildActivity(AsrSettingActivity.class, help).setup().get();
		// Each pair is a header id followed by the id of the list that header shows and hides.
		int[][] sections = {{R.id.voice_navi, R.id.voice_set_nai_chil}, {R.id.voice_call_tel, R.id.voice_set_call_chil},
				{R.id.voice_open_app, R.id.voice_set_app_chil}, {R.id.voice_car_infor, R.id.voice_car_infor_chil},
				{R.id.voice_musi, R.id.voice_music_chil}};
		for (int[] s : sections) {
			View list = page.findViewById(s[1]);
			assertEquals(View.GONE, list.getVisibility());
			page.findViewById(s[0]).performClick();
			// Idling runs whatever the click posted to the main looper before the visibility is
			// checked.
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, list.getVisibility());
			page.findViewById(s[0]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(View.GONE, list.getVisibility());
		}
		page.findViewById(R.id.btn_back).performClick();
		// The back button closes the page.
		assertEquals(true, page.isFinishing());
	}

	/** A screen of its own (MyActivity) takes the wake word and passes commands it does not handle to the voice model. */
	@Test
	public void standaloneScreenTakesVoiceCommands() throws Exception {
		HostApplication.started();
		VoiceRig.linkUp();
		// The help screen is built as the only activity, with no MainActivity behind it.
		Robolectric.buildActivity(AsrSettingActivity.class).setup();
		UtteranceSource.say("小度小度");
		Dialog dlg = VoiceRig.listening();
		// The first command arrives already understood, with its intent fields supplied. The
		// second, below, is plain text that the voice model must handle itself.
		VoiceRig.say(VoiceRig.understood("打开转向灯", new String[] {"setting", "set", "{\"settingtype\":\"flashlight_on\"}"}));
		// The listening dialog must close after each handled command.
		assertFalse(dlg.isShowing());
		UtteranceSource.say("小度小度");
		VoiceRig.listening();
		VoiceRig.say("关闭转速");
		assertFalse(dlg.isShowing());
		// One message per command, in the order they were spoken.
		assertEquals(Arrays.asList("060401", "060100"), VoiceRig.newHud());
	}
}
