package com.zm.pplqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void unknownChargeIsShown() throws Exception {
		assertEquals("unknown charge: x", Host.screen(Host.launch("{charge:'x'}")));
	}

	@Test
	public void packageReplacedDeletesExtractedSoOfThisAppOnly() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The so sits in the app's data dir, the parent of files, under game/game.so.
		File so = new File(ctx.getFilesDir().getParentFile(), "game/game.so");
		so.getParentFile().mkdirs();
		assertTrue(so.createNewFile());
		// A package whose name only begins with this app's name must not delete the file.
		Intent other = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.zm.pplqc2"));
		Intent self = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.zm.pplqc"));
		// Robolectric drops the manifest filter's data scheme, so the system's call is made here.
		assertEquals(BootReceiver.class.getName(),
				ctx.getPackageManager().queryBroadcastReceivers(self, 0).get(0).activityInfo.name);
		new BootReceiver().onReceive(ctx, other);
		assertTrue(so.exists());
		// Only a replace of this very package removes the extracted so.
		new BootReceiver().onReceive(ctx, self);
		assertFalse(so.exists());
	}

	@Test
	public void progressDialogShowsMessageAndPercent() throws Exception {
		MainActivity main = Host.launch("{}");
		CustomProgressDialog dialog = CustomProgressDialog.show(main, "title", "loading");
		TextView msg = dialog.findViewById(R.id.dlgMsgTextView);
		ProgressBar bar = dialog.findViewById(R.id.progressBar);
		assertEquals("loading|100", msg.getText() + "|" + bar.getMax());
		dialog.updateProgressPercent(50, "half");
		// A percent above 100 is ignored: text and bar keep "half" and 50.
		dialog.updateProgressPercent(101, "");
		assertEquals("half|50", msg.getText() + "|" + bar.getProgress());
		// An empty message leaves the layout without a background and the text empty.
		CustomProgressDialog bare = CustomProgressDialog.show(main, "title", "");
		assertNull(bare.findViewById(R.id.LinearLayout01).getBackground());
		assertEquals("", ((TextView) bare.findViewById(R.id.dlgMsgTextView)).getText().toString());
	}
}
