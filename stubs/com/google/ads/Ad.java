// Stand-in for the ad SDK's Ad type, written from the app's callers: the ad service is not
// rebuilt here.
package com.google.ads;

public interface Ad {
}
