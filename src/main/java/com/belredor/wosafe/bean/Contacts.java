/*
 * A Serializable record of one contact, holding an id, a display name, a phone number and a ticked
 * flag, with plain getters and setters.
 */
package com.belredor.wosafe.bean;

import java.io.Serializable;

/**
 * @desc 联系人
 */
public class Contacts implements Serializable {
	private static final long serialVersionUID = 1L;
	private String strId;
	private String strName;
	private String strNum;
	/**
	 * Whether the contact is ticked in a list. Its accessors are getIsCheck and setIsCheck, not
	 * isCheck.
	 */
	private boolean isCheck;

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getStrNum() {
		return strNum;
	}

	public void setStrNum(String strNum) {
		this.strNum = strNum;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
