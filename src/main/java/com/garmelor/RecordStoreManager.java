/*
 * Keeps one shared handle on the RMS record store named "garmelor", which is created on first
 * open. Set minRecords before open(). open() pads the store with empty records, so in a new store
 * ids 1 to minRecords exist for setRecord to overwrite. Errors in open are dropped, and read and
 * write throw NullPointerException if no store is open.
 */
package com.garmelor;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager
{
	private RecordStore store;
	private int minRecords;
	private static RecordStoreManager instance;
	
	static
	{
		instance = new RecordStoreManager();
	}
	
	public static RecordStoreManager getInstance()
	{
		return instance;
	}
	
	public final void open()
	{
		try
		{
			this.store = RecordStore.openRecordStore("garmelor", true);
			int count;
			// Example: 2 existing records with minRecords 5 adds 3 empty ones.
			if((count = this.store.getNumRecords()) < this.minRecords)
			{
				for(int i = count; i < this.minRecords; i++)
				{
					this.store.addRecord(null, 0, 0);
				}
			}
			return;
		}
		catch(RecordStoreFullException e)
		{
		}
		catch(RecordStoreNotFoundException e)
		{
		}
		catch(RecordStoreException e)
		{
		}
	}
	
	public final void writeRecord(int id, byte[] data) throws RecordStoreException
	{
		if(this.store == null)
		{
			throw new NullPointerException();
		}
		
		this.store.setRecord(id, data, 0, data.length);
	}
	
	public final byte[] readRecord(int id) throws RecordStoreException
	{
		if(this.store == null)
		{
			throw new NullPointerException();
		}
		
		byte[] data = this.store.getRecord(id);
		return data;
	}
	
	public final void close()
	{
		try
		{
			if(this.store != null)
			{
				this.store.closeRecordStore();
			}
			return;
		}
		catch(RecordStoreNotOpenException e)
		{
		}
		catch(RecordStoreException e)
		{
		}
		finally
		{
			// The handle is dropped even when closing fails, so a later open starts afresh.
			this.store = null;
		}
	}
	
	public final void setMinRecords(int records)
	{
		this.minRecords = records;
	}
}
