// Stand-in for the RevMob SDK (outside code): the listener a popup load is handed; the app
// implements none of its callbacks, so it has none here.
package com.revmob.ads;

public interface OnLoadListener {
}
