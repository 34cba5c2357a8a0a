/*
 * Keeps game save slots in the engine's key/value shared data, with one key per slot built by
 * appending the slot index to a fixed prefix. Subclasses supply the slot count, loading, and
 * writing of slots. The accessors here check the index against that count before they touch shared
 * data.
 */
package com.obrerex.base.magicrampage;

import net.asantee.gs2d.GS2DJNI;

public abstract class CloudDataManager {
	
	public static String SD_SLOT_DATA = "com.obrerex.magicrampage.login.slot";
	public static String SD_SLOT_STATUS = "com.obrerex.magicrampage.login.slotStatus";
	public static String SD_CLOUD_DATA_UPDATED = "com.obrerex.magicrampage.login.cloudDataUpdated";

	public static String SD_SLOT_LOCAL_FILE_DATA = "com.obrerex.magicrampage.local.slot";
	
	public CloudDataManager () {
	}
	
	abstract public int getNumSlots();
	abstract public void loadSlots();

	abstract public void writeSharedDataToSlot(int slotIdx);
	abstract public void writeSharedGlobalDataToSlot();
	
	/**
	 * Publishes a per-slot status string under the status prefix plus the index, for example
	 * status prefix + "0" for slot 0.
	 */
	public void setSlotStatus(int slotIdx, String status) {
		GS2DJNI.setSharedData_safe(SD_SLOT_STATUS + Integer.toString(slotIdx), status);
	}
	
	/**
	 * Sets a single flag in shared data that means new cloud data has arrived.
	 */
	public void pushCloudDataUpdateNotification() {
		GS2DJNI.setSharedData_safe(SD_CLOUD_DATA_UPDATED, "true");
	}
	
	/**
	 * For example, idx 3 gives SD_SLOT_DATA + "3".
	 */
	public static String getSlotSharedDataKey(int idx) {
		return SD_SLOT_DATA + Integer.toString(idx);
	}
	
	public static String getSlotLocalFileDataKey(int idx) {
		return SD_SLOT_LOCAL_FILE_DATA + Integer.toString(idx);
	}
	
	/**
	 * An index at or above getNumSlots() yields "" and does not read shared data.
	 */
	public String getSlotLocalFileData(int idx) {
		return (idx < getNumSlots()) ? GS2DJNI.getSharedData(getSlotLocalFileDataKey(idx)) : "";
	}
	
	/**
	 * Returns false and writes nothing when idx is at or above getNumSlots(), so callers can tell
	 * that the write was refused.
	 */
	public boolean setSharedData(int idx, String data) {
		if (idx < getNumSlots()) {
			GS2DJNI.setSharedData_safe(getSlotSharedDataKey(idx), data);
			return true;
		}
		return false;
	}
	
	public String getSharedData(int idx) {
		return (idx < getNumSlots()) ? GS2DJNI.getSharedData(getSlotSharedDataKey(idx)) : "";
	}
}
