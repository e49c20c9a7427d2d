/*
 * Holds one record as five string properties with paired getters and setters. Nothing is checked
 * or converted, so amounts and dates keep whatever text was set, and each getter returns null
 * until its setter has been called.
 */
package com.velralio.us.sr.tutlist;

/**
 * Plain holder for one order (or one phone tree department). All values are strings and every
 * field starts null. orderItemsJ holds the order's lines as a JSON array string.
 */
public class Order{
    private String orderNumber;
    private String orderStatus;
    private String orderAmount;
    private String orderDate;
    private String orderItemsJ;

	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getOrderItemsJ() {
		return orderItemsJ;
	}
	public void setOrderItemsJ(String orderItemsJ) {
		this.orderItemsJ = orderItemsJ;
	}
}
