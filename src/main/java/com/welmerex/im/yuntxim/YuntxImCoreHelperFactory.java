/*
 * Supplies the cloud-messaging implementation of ImCoreHelper through one lazily created factory,
 * whose produce() hands out the shared YuntxImCoreHelperImpl instance.
 */
package com.welmerex.im.yuntxim;

import com.welmerex.im.imbase.ImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelperProvider;

public class YuntxImCoreHelperFactory implements ImCoreHelperProvider {

	private static YuntxImCoreHelperFactory instance = null;
	private static synchronized void  syncInit(){
		if(instance != null){
			return ;
		}
		instance  = new YuntxImCoreHelperFactory();
	}
	
	public static YuntxImCoreHelperFactory getInstance(){
		if(instance == null){
			syncInit();
		}
		return instance;
	}
	
	@Override
	public ImCoreHelper produce() {
		// Returns the same impl instance on every call rather than building a new helper.
		return YuntxImCoreHelperImpl.getInstance();
	}

}
