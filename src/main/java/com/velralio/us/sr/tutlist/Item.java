/*
 * Holds the fields of one supply item, with every value kept as a String, quantities and prices
 * included. The setters store whatever they get without checks, so callers parse numbers
 * themselves, as EnterMeterActivity does with a "0" prefix. One Item object can sit in more than
 * one list at once, so a quantity set through one list shows in the others.
 */
package com.velralio.us.sr.tutlist;

public class Item{
    private String itemNumber;
    /**
     * EnterMeterActivity fills this from the JSON "itemDescription" key; itemDescription below has
     * its own setter.
     */
    private String itemName;               // also item description
	private String itemDescription;
    private String itemMaxQty;	
    private String itemUnitCost;
    /**
     * The quantity as typed by the user; null until a row's watcher sets it, and callers check for
     * null before parsing.
     */
    private String itemOrdQty;
    private String itemTotalCost;
    private String itemShpQty;
    private String itemStatus;
    private String itemTrackNum;
    private String itemTrackUrl;
    private String itemEid;

    public String getItemName() {
        return itemName;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

	public String getItemNumber() {
		return itemNumber;
	}
	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
	public String getItemDescription() {
		return itemDescription;
	}
	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}
    public String getItemMaxQty() {
		return itemMaxQty;
	}
	public void setItemMaxQty(String itemMaxQty) {
		this.itemMaxQty = itemMaxQty;
	}
    public String getItemUnitCost() {
		return itemUnitCost;
	}
	public void setItemUnitCost(String itemUnitCost) {
		this.itemUnitCost = itemUnitCost;
	}
	public String getItemTotalCost() {
		return itemTotalCost;
	}
	public void setItemTotalCost(String itemTotalCost) {
		this.itemTotalCost = itemTotalCost;
	}
	public String getItemOrdQty() {
		return itemOrdQty;
	}
	public void setItemOrdQty(String itemOrdQty) {
		this.itemOrdQty = itemOrdQty;
	}	
	public String getItemShpQty() {
		return itemShpQty;
	}
	public void setItemShpQty(String itemShpQty) {
		this.itemShpQty = itemShpQty;
	}
	public String getItemStatus() {
		return itemStatus;
	}
	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}
	public String getItemTrackNum() {
		return itemTrackNum;
	}
	public void setItemTrackNum(String itemTrackNum) {
		this.itemTrackNum = itemTrackNum;
	}
	public String getItemTrackUrl() {
		return itemTrackUrl;
	}
	public void setItemTrackUrl(String itemTrackUrl) {
		this.itemTrackUrl = itemTrackUrl;
	}
	public String getItemEid() {
		return itemEid;
	}
	public void setItemEid(String itemEid) {
		this.itemEid = itemEid;
	}

	
}
