package com.zalneno.app.deposit.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix, not app code: Robolectric's ShadowActivity answers getParent() with a field of its
 * own, null for an activity that an ActivityGroup's LocalActivityManager started. For the app's
 * activities (all ActivityGroups) this falls back to the real mParent that the manager set.
 */
@Implements(ActivityGroup.class)
public class ShadowGroupChild extends ShadowActivityGroup {
	@RealObject
	private ActivityGroup _realActivity;

	@Override
	public Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(_realActivity, "mParent");
	}
}
