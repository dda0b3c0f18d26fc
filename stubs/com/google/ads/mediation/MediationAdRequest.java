// Stand-in for the legacy AdMob SDK (outside code): what mediation hands a custom event.
package com.google.ads.mediation;

public class MediationAdRequest {
}
