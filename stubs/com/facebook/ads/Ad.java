// Stand-in for Audience Network (an ad service, not rebuilt): what its callbacks name.
package com.facebook.ads;

public interface Ad {
}
