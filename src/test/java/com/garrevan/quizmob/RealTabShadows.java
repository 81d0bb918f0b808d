package com.garrevan.quizmob;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows for every run that let the real TabHost and LocalActivityManager start MainActivity's tabs. */
public class RealTabShadows {
	@Implements(TabActivity.class)
	public static class Tab {
	}

	@Implements(ActivityGroup.class)
	public static class Group {
	}

	@Implements(TabHost.class)
	public static class Host {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(SdkSandboxActivityAuthority.class)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
