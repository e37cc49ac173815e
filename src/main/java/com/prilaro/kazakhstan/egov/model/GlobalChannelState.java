/*
 * Holds a single channel identifier as a public int, which is zero until set.
 */
package com.prilaro.kazakhstan.egov.model;

public class GlobalChannelState
{
    public int channelId;
}
