package com.drarevik.phono;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's part that Robolectric's TelephonyManager shadow leaves out: a listener that starts
 * listening for signal strengths is sent the current one, on its looper once the caller returns.
 */
@Implements(TelephonyManager.class)
public class HostTelephonyManager extends ShadowTelephonyManager {

	@Implementation
	@Override
	protected void listen(PhoneStateListener listener, int flags) {
		super.listen(listener, flags);
		SignalStrength current = getSignalStrength();
		// Nothing is sent unless signal strengths were asked for and a strength has been set.
		if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0 && current != null) {
			// Posted, so it arrives only after listen returns and once the main looper runs, never
			// inside the caller's own call.
			new Handler(Looper.getMainLooper()).post(() -> listener.onSignalStrengthsChanged(current));
		}
	}
}
