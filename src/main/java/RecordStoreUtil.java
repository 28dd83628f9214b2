/*
 * Saves and loads ints in record 1 of a named record store. initialize makes sure record 1 exists.
 * openRecordStore then either sets up an in-memory write buffer or loads record 1 into a read
 * stream. closeRecordStore writes the buffer back in write mode. Calls therefore follow the order
 * initialize, open, write or read in the same order, then close. Exceptions are mostly dropped,
 * leaving the object closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class RecordStoreUtil {
	public final static int WRITE = 0;
	public final static int READ  = 1;

	RecordStore recMaster;
	
	ByteArrayOutputStream arrayOut;
	DataOutputStream streamOut;
	
	ByteArrayInputStream arrayIn;
	DataInputStream streamIn;

	/**
	 * Starts at 0, which equals WRITE, before any open.
	 */
	private int nMode;
	String szFileName;
	boolean bIsOpened;
	

	
	public RecordStoreUtil(String szFileName_in) {
		szFileName = szFileName_in;
		bIsOpened = false;
		recMaster = null;
		arrayIn = null;
		streamIn = null;
		arrayOut = null;
		streamOut = null;
	}
	
	public boolean initialize() {
		boolean rec_wrt = false;

		try {
			// Only the first byte is stored, so record 1 exists for the later getRecord and
			// setRecord calls.
			byte[] dat = new byte[ 2];
			dat[ 0 ] = 0;
			dat[ 1 ] = 1;
			recMaster = RecordStore.openRecordStore(szFileName, true);
			if (recMaster.getNumRecords() == 0) {
				recMaster.addRecord(dat, 0, 1);
				recMaster.closeRecordStore();
				recMaster = null;
				System.gc();
				// True only when the store was empty and the record was just added.
				rec_wrt = true;
			} else {
				recMaster.closeRecordStore();
				recMaster = null;
				System.gc();
			}
		} catch (Exception e) {
		}

		return rec_wrt;
	}


	void openRecordStore(int nMode_in) {
		switch (nMode_in) {
		case WRITE:
			// A call while already open is ignored, even if the mode differs.
			if ( bIsOpened == false ) {
				try {
					recMaster = RecordStore.openRecordStore( szFileName, true);
					
					arrayOut = new ByteArrayOutputStream();
					streamOut = new DataOutputStream(arrayOut);
					
					bIsOpened = true;
					nMode = WRITE;
				} catch ( Exception e ) {
				}
			}
			
			break;
		case READ:
			if ( bIsOpened == false ) {
				try {
					recMaster = RecordStore.openRecordStore(szFileName, false);
					
					// The whole record is read into memory up front.
					arrayIn = new ByteArrayInputStream( recMaster.getRecord(1));
					streamIn = new DataInputStream( arrayIn);
					
					bIsOpened = true;
					nMode = READ;
				} catch (Exception e) {
					// Closes a store that opened but whose record 1 could not be read.
					try {
						recMaster.closeRecordStore();
					} catch (Exception e2) {
					}
				}
			}
			
			break;
		}
	}
	
	void closeRecordStore() {
		try {
			if (nMode == WRITE) {
				streamOut.flush();
				// Replaces record 1 with everything written since open.
				recMaster.setRecord( 1, arrayOut.toByteArray(), 0, arrayOut.size());
				recMaster.closeRecordStore();
				recMaster = null;
				arrayIn = null;
				streamIn = null;
			} else if (nMode == READ) {
				recMaster.closeRecordStore();
				recMaster = null;
				arrayIn = null;
				streamIn = null;
			}
			
			bIsOpened = false;
			System.gc();
		} catch (Exception e) {
		}
	}

	public void writeData(int iInput) throws IOException {
		// Each int takes 4 bytes, so three writes store a 12-byte record.
		streamOut.writeInt(iInput);
	}
	
	public int readDataInt() throws IOException {
		// Throws EOFException when fewer than 4 bytes remain, for example after initialize's
		// 1-byte record.
		return streamIn.readInt();
	}
}
