// Stand-in for the OpenUDID library's service (outside code): when started it makes sure the
// app's id exists, then stops.
package org.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OpenUDID_manager.sync(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
