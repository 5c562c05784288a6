/*
 * A delivery address with contact, phone and address text, serializable through BaseBO. id can be
 * read but has no setter here, while contract, telphone and address can all be changed.
 */
package com.calmevio.putianapp.model;

/**
 * 收货地址
 */
public class AddrBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int id;
	private String contract;
	private String telphone;
	private String address;

	public int getId() {
		return id;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
