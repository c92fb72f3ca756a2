/*
 * Tells a commons-pool2 pool how to create, wrap and destroy ecoDMS clients;
 * EcoDMSWicketApplication builds its connection pool on this factory.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.ecodms.client.EcoDMSWicketClient;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class EcoDMSClientFactory extends BasePooledObjectFactory<EcoDMSWicketClient> {

	@Override
	public EcoDMSWicketClient create() throws Exception {
		return new EcoDMSWicketClient();
	}

	@Override
	public PooledObject<EcoDMSWicketClient> wrap(EcoDMSWicketClient obj) {
		return new DefaultPooledObject<EcoDMSWicketClient>(obj);
	}

	@Override
	public void destroyObject(PooledObject<EcoDMSWicketClient> pooledObject) throws Exception {
		// Calls disconnectFromSIMS before the pool discards the client, so every cleared or
		// evicted client is disconnected first.
		pooledObject.getObject().disconnectFromSIMS();
		super.destroyObject(pooledObject);
	}
}
