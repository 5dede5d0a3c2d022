// Stand-in for the old ad SDK's AdRequest, which can't be had: asks for an ad; the stand-in
// never fails to get one, so ErrorCode has no value.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
