/*
 * The activity class comes from the package's launcher entry and must be RandomQuotes or a
 * subclass, or asSubclass throws. The only assertion is that startup did not finish the activity,
 * which the app does on database errors. The printed quote, author and source are there for a
 * person to read.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher does and prints what the main screen shows.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends RandomQuotes> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(RandomQuotes.class);
		RandomQuotes app = Robolectric.buildActivity(activity, launcher).setup().get();
		assertFalse("the app closed itself", app.isFinishing());
		System.out.println("Quote:  " + ((TextView) app.findViewById(R.id.quoteTv)).getText());
		System.out.println("Author: " + ((TextView) app.findViewById(R.id.txt_Categ_Author)).getText());
		System.out.println("Source: " + ((TextView) app.findViewById(R.id.txt_Source)).getText());
	}
}
