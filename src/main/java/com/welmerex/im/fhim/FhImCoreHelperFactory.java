package com.welmerex.im.fhim;

import com.welmerex.im.imbase.ImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelperProvider;

/**
 * Hands out the Fhim core helper. The factory itself is a lazily created singleton.
 */
public class FhImCoreHelperFactory implements ImCoreHelperProvider {

	private static FhImCoreHelperFactory instance = null;

	private static synchronized void syncInit(){
		if(instance != null){
			return ;
		}
		instance = new FhImCoreHelperFactory();
	}

	public static FhImCoreHelperFactory getInstance(){
		if(instance == null){
			syncInit();
		}
		return instance;
	}

	@Override
	public ImCoreHelper produce() {
		return FhImCoreHelperImpl.getInstance();
	}

}
