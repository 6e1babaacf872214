/*
 * Stores named binary entries in one record store, with record 1 as an index and each entry's data
 * in record 2 plus its index position. The constructor loads the index into keys, and openInput
 * reads an entry back. Writing takes two steps: openOutput returns a stream over a buffer held in
 * streams under the key, and commit writes that buffer to the store. Nothing reaches the store
 * until commit is called for that key.
 */
package com.garmelor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordFile {
    private String storeName;
    private Vector keys = new Vector();
    /**
     * Pending write buffers by key, added by openOutput and removed by commit.
     */
    private Hashtable streams = new Hashtable();

    public RecordFile(String name) {
        this.storeName = name;

        // Any failure, such as the store not existing yet, leaves keys empty.
        try {
            // record 1 holds the count and names of all stored entries
            RecordStore store = RecordStore.openRecordStore(this.storeName, false);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));

            // The count is one byte read as unsigned, so the index lists 0 to 255 names; the name
            // at position i has its data in record i + 2.
            for (int count = input.readUnsignedByte(); count > 0; --count) {
                String key = input.readUTF();
                this.keys.addElement(key);
            }

            input.close();
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    public final DataInputStream openInput(String key) {
        try {
            if (!this.keys.contains(key)) {
                throw new RuntimeException(new StringBuffer().append(key).append(" 记录不存在").toString());
            } else {
                RecordStore store = RecordStore.openRecordStore(this.storeName, false);
                byte[] data = store.getRecord(2 + this.keys.indexOf(key));
                store.closeRecordStore();
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final DataOutputStream openOutput(String key, boolean flag) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int index;
            // An existing entry's bytes are copied in first, so whatever the caller writes is
            // appended after the old content.
            if ((index = this.keys.indexOf(key)) > -1) {
                RecordStore store = RecordStore.openRecordStore(this.storeName, false);
                stream.write(store.getRecord(index + 2));
                store.closeRecordStore();
            }

            this.streams.put(key, stream);
            return new DataOutputStream(stream);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Does nothing if openOutput was not called for key. The buffer is removed before writing, so
     * each openOutput is committed at most once.
     */
    public final void commit(String key) {
        try {
            if (this.streams.containsKey(key)) {
                ByteArrayOutputStream stream = (ByteArrayOutputStream)this.streams.get(key);
                this.streams.remove(key);
                byte[] data = stream.toByteArray();
                RecordStore store = RecordStore.openRecordStore(this.storeName, true);
                try {
                int recordId;
                byte[] header;
                DataOutputStream out;
                // indexOf returns -1 for a new key, so a recordId below 2 marks a new entry.
                if ((recordId = this.keys.indexOf(key) + 2) < 2) {
                    // new entry: rewrite the index record, then append the data record
                    this.keys.addElement(key);
                    // The data bytes were already copied out above, so the buffer can be reused to
                    // build the new index.
                    stream.reset();
                    out = new DataOutputStream(stream);
                    out.writeByte(this.keys.size());

                    for(recordId = 0; recordId < this.keys.size(); ++recordId) {
                        out.writeUTF((String)this.keys.elementAt(recordId));
                    }

                    out.close();
                    header = stream.toByteArray();
                    // Relies on the store assigning ids sequentially from 1, so an empty store
                    // gets the index as record 1 and the data as record 2. The saved {0} is an
                    // index with zero names, used by the restore below.
                    byte[] previous = store.getNumRecords() < 1 ? new byte[] {0} : store.getRecord(1);
                    if (store.getNumRecords() < 1) {
                        store.addRecord(header, 0, header.length);
                    } else {
                        store.setRecord(1, header, 0, header.length);
                    }

                    try {
                        store.addRecord(data, 0, data.length);
                    } catch (Throwable failed) {
                        // put the index back as it was before this entry
                        this.keys.removeElement(key);
                        store.setRecord(1, previous, 0, previous.length);
                        throw failed;
                    }
                } else {
                    store.setRecord(recordId, data, 0, data.length);
                }

                } finally {
                    // The store is closed whether or not the write succeeded.
                    store.closeRecordStore();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
