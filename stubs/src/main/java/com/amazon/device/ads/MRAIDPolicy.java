// Stand-in for Amazon Publisher Services' MRAID policy.
package com.amazon.device.ads;

public enum MRAIDPolicy { AUTO_DETECT, DFP, CUSTOM }
