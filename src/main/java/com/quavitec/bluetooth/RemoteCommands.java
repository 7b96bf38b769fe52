package com.quavitec.bluetooth;

/**
 * Package-private, so only types in com.quavitec.bluetooth can name or implement it. Its methods
 * are implicitly public and abstract.
 */
interface RemoteCommands {
	
	public String getIdentity ();
	
	public void sendKey (int keycode);
	
	public void sendCommand (int deviceID, int effectID, byte vibrate1, int volume1, int volume2);
	
	public void sendTimer (int hr, int min, int sec, int timeDelay);
	
	public void sendVolume (int hr, int min, int sec, int timeDelay, int volume, int unit);
	
	public void sendSchedule (int hr, int min, int sec, int end_hr, int end_min, int end_sec, int warn_sec);
	
	public void sendPlayback (int p1, int p2, int p3, int p4);
}
