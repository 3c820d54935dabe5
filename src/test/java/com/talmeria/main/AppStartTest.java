/*
 * Checks the launch screen AppStart. After its delay it asks for the phone-state permission, then
 * fine location, then opens HomeIndexActivity and sends a launcher shortcut broadcast on the first
 * run. On a denial it offers the app's settings page or quits. The helpers reset
 * AppApplication.isfirst, build the activity and advance the main looper so the delayed steps run.
 * They then answer the latest permission request through onRequestPermissionsResult.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Sets AppApplication.isfirst to 0 before building, then idles the main looper for 4 seconds
	 * so AppStart's delayed steps have run before the test inspects it.
	 */
	private AppStart fadeOut() {
		AppApplication.isfirst = 0;
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return start;
	}

	/**
	 * Answers only the most recent permission request, passing result as the single entry of the
	 * grant array.
	 */
	private static void answer(AppStart start, int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		// A grant is also recorded in the shadow application before the callback, so later
		// permission checks agree with the result passed in.
		if (result == PackageManager.PERMISSION_GRANTED) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
	}

	@Test
	public void startAsksPhoneThenLocationThenOpensHomeAndMakesShortcutOnce() {
		AppStart start = fadeOut();
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
		answer(start, PackageManager.PERMISSION_GRANTED);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
		answer(start, PackageManager.PERMISSION_GRANTED);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(HomeIndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The config preference must read false once the first run has completed.
		assertFalse(start.getSharedPreferences("config", 0).getBoolean("config", true));

		// With both permissions held, a second start goes straight to the home without a shortcut.
		AppStart again = fadeOut();
		assertEquals(HomeIndexActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The broadcast list still holds only the first run's shortcut intent, so the second start
		// sent none.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void deniedPermissionOffersSettingsOrQuits() {
		AppStart start = fadeOut();
		// Denying the first request brings up a MaterialDialog. Its positive button opens this
		// package's details settings, and its negative button finishes AppStart.
		answer(start, PackageManager.PERMISSION_DENIED);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		Intent settings = shadowOf(start).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.talmeria.forum", settings.getDataString());
		dialog.getActionButton(DialogAction.NEGATIVE).performClick();
		assertTrue(start.isFinishing());
	}

	@Test
	public void aLocationDeniedIsAskedAgainOnTheReturnFromTheSettings() {
		AppApplication.isfirst = 0;
		org.robolectric.android.controller.ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).setup();
		AppStart start = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		answer(start, PackageManager.PERMISSION_GRANTED);
		answer(start, PackageManager.PERMISSION_DENIED);
		ShadowActivity.PermissionsRequest denied = shadowOf(start).getLastRequestedPermission();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// Cycling the controller through pause, stop, restart, start and resume stands for the
		// return from the settings screen.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Reference inequality shows that a new request was made after the return, meaning
		// location was asked for again.
		assertTrue(denied != shadowOf(start).getLastRequestedPermission());
		answer(start, PackageManager.PERMISSION_GRANTED);
		assertEquals(HomeIndexActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
