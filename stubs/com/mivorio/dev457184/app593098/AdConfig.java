// Stand-in for the ad service's configuration, which is not rebuilt here: only the placement
// that the viewer names.
package com.mivorio.dev457184.app593098;

public final class AdConfig {
    public enum AdPlacement { CONTENT }
}
