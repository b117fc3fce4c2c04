/*
 * Serializable value for one refill line, pairing a line item number with a prescription number
 * through plain getters and setters.
 */
package com.ixvito.mobile.android.pojos;

import java.io.Serializable;

public class Refill  implements Serializable   {
	
	/**
	 * Fixed serial version id, so serialized Refill objects are matched to this class by this
	 * number rather than by a computed one.
	 */
	private static final long serialVersionUID = -7272499825137395690L;
	private int lineItemNumber;
    private String prescriptionNumber;

    public int getLineItemNumber()
    {
        return lineItemNumber;
    }

    public void setLineItemNumber(int lineItemNumber)
    {
        this.lineItemNumber = lineItemNumber;
    }

    public String getPrescriptionNumber()
    {
        return prescriptionNumber;
    }

    public void setPrescriptionNumber(String prescriptionNumber)
    {
        this.prescriptionNumber = prescriptionNumber;
    }

}
