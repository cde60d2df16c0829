package com.drasalin.tcmaid.providers;

/**
 * Provider for the six stages: t_sixchannels, sixchannels.
 */
public class SixChannelsListContentProvider extends TableListContentProvider {

	public SixChannelsListContentProvider() {
		super("org.drasalin.tcmaid.providers.sixchannels", "t_sixchannels", "sixchannels");
	}
}
