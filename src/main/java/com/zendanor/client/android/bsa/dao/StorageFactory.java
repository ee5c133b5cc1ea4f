/*
 * Holds one shared factory that lazily builds a single SqliteStorageImpl and hands it out as
 * Storage.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;

public class StorageFactory {
	
	
	
	private static StorageFactory factory;
	
	private Context context;
    
	private Storage storage;
	
	private StorageFactory(Context context){
		
		this.context = context;
		
	}
	
	public static StorageFactory getInstance(Context context){
		
		// Later calls replace the context, but a Storage already built keeps the Context it was
		// constructed with.
		if(null == factory){
			factory = new StorageFactory(context);
		} else {
			factory.updateContext(context);
		}
		return factory;
	}
	
	public Storage getStorage(){
		
		if(null == storage){
			
			try {
				// If construction throws, storage stays null, this call returns null and the next
				// call tries again.
				storage = new SqliteStorageImpl(this.context,this.context.getContentResolver());
			} catch (Exception e) {
			}
		}
		
		return storage;
		
	}
	
	public void updateContext(Context context){
		this.context = context;
	}
}
