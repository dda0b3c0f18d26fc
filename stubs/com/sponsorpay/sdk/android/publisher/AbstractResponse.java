// Stand-in for the SponsorPay offer wall SDK (outside code): an answer of the offer wall server.
package com.sponsorpay.sdk.android.publisher;

public abstract class AbstractResponse {
}
