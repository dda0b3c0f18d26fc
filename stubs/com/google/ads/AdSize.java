// Stand-in for the legacy AdMob SDK (outside code): the banner size an AdView is made with.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
