/*
 * Holds a fault code and a message string; the message is reached through getFaultMsg and
 * setFaultMsg, not getMessage.
 */
package com.ixvito.mobile.android.businessobjects;

public class FaultCodePojo {
	private String FaultCode;
	private String Message;
	
	public String getFaultCode() {
		return FaultCode;
	}
	public void setFaultCode(String FaultCode) {
		this.FaultCode = FaultCode;
	}
	public String getFaultMsg() {
		return Message;
	}
	public void setFaultMsg(String Message) {
		this.Message = Message;
	}
}
