package com.drasalin.tcmaid.providers;

/**
 * Provider for the treatment protocols: t_txprotocol, txprotocol.
 */
public class TxProtocolListContentProvider extends TableListContentProvider {

	public TxProtocolListContentProvider() {
		super("org.drasalin.tcmaid.providers.txprotocol", "t_txprotocol", "txprotocol");
	}
}
