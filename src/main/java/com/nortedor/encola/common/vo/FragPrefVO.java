/*
 * Holds one name/value preference attached to a fragment through fragmentId, with a string view of
 * id.
 */
package com.nortedor.encola.common.vo;

public class FragPrefVO extends BaseVO{
	
	private long id;
	private long fragmentId;
	private String name;
	private String value;

	public long getId(){
		return id;
	}
	public long getFragmentId(){
		return fragmentId;
	}
	public String getName(){
		return name;
	}
	public String getValue(){
		return value;
	}
	public String getIdAsString(){
		return String.valueOf(id);
	}

	public void setId(long value){
		id = value;
	}
	public void setFragmentId(long value){
		fragmentId = value;
	}
	public void setName(String value){
		name = value;
	}
	public void setValue(String value){
		this.value = value;
	}
	/**
	 * Long.parseLong throws NumberFormatException on null, empty or non-numeric text and leaves id
	 * unchanged; "42" sets id to 42.
	 */
	public void setIdAsString(String value){
		id = Long.parseLong(value);
	}
	
}
