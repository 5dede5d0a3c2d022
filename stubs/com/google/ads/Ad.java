// Stand-in for the old ad SDK's Ad, which can't be had: an ad that reports to an AdListener.
package com.google.ads;

public interface Ad {
}
