/*
 * Holds one decoration entry: an id, a type, a name/value pair, a use count, the registering user
 * and time, and a list of color strings. Both constructors create an empty colorSet, so
 * getColorSet returns null only after setColorSet(null). Aside from that list, every member is a
 * plain field accessor.
 */
package com.nortedor.encola.common.vo;

import java.sql.Timestamp;
import java.util.Vector;

public class DecoInfoVO extends BaseVO{
	private int rnum;
	private int decoId;
	private String decoType;
	private int useCount;
	private String regUserId;
	private Timestamp regDatim;
	private String name;
	private String value;
	/**
	 * Vector is the synchronized list class, so single add and get calls on this list are
	 * thread-safe.
	 */
	private Vector<String> colorSet;
	
	public DecoInfoVO() {
		colorSet = new Vector<String>();
	}
	
	/**
	 * Only type, name and value are set here; decoId, useCount and rnum stay 0, and regUserId and
	 * regDatim stay null.
	 */
	public DecoInfoVO(String decoType, String name, String value) {
		this.decoType = decoType;
		this.name = name;
		this.value = value;
		
		colorSet = new Vector<String>();
	}

	////////////////////////////////////////////////////////////////////////////////
	//setter and getter method                                                    //
	////////////////////////////////////////////////////////////////////////////////
	
	public int getRnum() {
		return rnum;
	}

	public void setRnum(int rnum) {
		this.rnum = rnum;
	}

	public int getDecoId() {
		return decoId;
	}


	public void setDecoId(int decoId) {
		this.decoId = decoId;
	}

	public String getDecoType() {
		return decoType;
	}

	public void setDecoType(String decoType) {
		this.decoType = decoType;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public String getRegUserId() {
		return regUserId;
	}

	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}

	public Timestamp getRegDatim() {
		return regDatim;
	}

	public void setRegDatim(Timestamp regDatim) {
		this.regDatim = regDatim;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the live vector, not a copy, so a caller that adds colors changes this object.
	 */
	public Vector<String> getColorSet() {
		return colorSet;
	}

	/**
	 * Stores the given reference as is; later changes made through the caller's vector show up
	 * here.
	 */
	public void setColorSet(Vector<String> colorSet) {
		this.colorSet = colorSet;
	}

	
}
